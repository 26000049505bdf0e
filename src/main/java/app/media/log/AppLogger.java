package app.media.log;

import android.util.Log;

public class AppLogger {

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
