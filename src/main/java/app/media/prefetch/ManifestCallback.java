/*
 * Receives the playback URI chosen by UrlCheckTask and whether the check passed.
 */
package app.media.prefetch;

import android.net.Uri;

public abstract class ManifestCallback {

    public Uri cdnUri;
    public Uri videoUri;
    public Uri sourceUri;
    public UrlCheckTask listener;

    public abstract void onUrlChecked(Uri result, boolean cdnCheckPassed);
}
