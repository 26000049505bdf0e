// Stand-in for the media engine: a DataSource used while not open.
package app.media.player.engine.upstream;

import java.io.IOException;

public final class SourceError {
    public static final class Failure extends IOException {
        public Failure(String message) {
            super(message);
        }
    }
}
