package com.startapp.android.publish.util;

import android.util.Log;

public class SdkLogger {

    /** Writes the message to the Android log at the given level (Log.DEBUG, Log.INFO, ...). */
    public static void log(String tag, int level, String message) {
        Log.println(level, tag, message);
    }
}
