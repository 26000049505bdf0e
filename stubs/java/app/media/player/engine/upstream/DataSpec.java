// Stand-in for the media engine: what to read (length -1: to the end).
package app.media.player.engine.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final byte[] body;
    public final long length;
    public final long position;
    public final int flags;

    public DataSpec(Uri uri, byte[] body, long length, long position, int flags) {
        this.uri = uri;
        this.body = body;
        this.length = length;
        this.position = position;
        this.flags = flags;
    }
}
