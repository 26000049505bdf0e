// Stand-in for the media engine: a DataSource that could not connect.
package app.media.player.engine.upstream;

import java.io.IOException;

public final class SourceException {
    public static final class Failure extends IOException {
        public Failure(String message, IOException cause) {
            super(message, cause);
        }
    }
}
