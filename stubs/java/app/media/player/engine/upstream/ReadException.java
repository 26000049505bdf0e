// Stand-in for the media engine: read failures of a DataSource.
package app.media.player.engine.upstream;

import java.io.IOException;

public final class ReadException {
    public static class ReadFailure extends IOException {
        public ReadFailure(String message, IOException cause) {
            super(message, cause);
        }
    }

    /** An HTTP answer outside 2xx. */
    public static final class HttpReadException extends ReadFailure {
        public final int responseCode;
        public final DataSpec dataSpec;

        public HttpReadException(int responseCode, DataSpec dataSpec) {
            super("Response code: " + responseCode, null);
            this.responseCode = responseCode;
            this.dataSpec = dataSpec;
        }
    }
}
