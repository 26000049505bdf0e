package app.media.sdk.core;

import android.content.Context;

import java.io.File;

public class CacheDirs {

    /** A folder of the given name under the app's cache dir; DiskLruCache.open creates it. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }
}
