// Stand-in for the media engine: reads exact byte counts from an open DataSource.
package app.media.player.engine;

import app.media.player.engine.upstream.DataSource;
import app.media.player.engine.upstream.FileDataSource;
import app.media.player.engine.upstream.ReadException;
import app.media.player.engine.upstream.SourceError;
import app.media.player.engine.upstream.SourceException;

import java.io.EOFException;

public final class StreamInput implements InputSource {
    private final DataSource dataSource;

    public StreamInput(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Reads length bytes. Returns false when the input ends before the first byte and
     * allowEndOfInput is set; an end anywhere else is an EOFException.
     */
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws SourceError.Failure, SourceException.Failure, FileDataSource.FileFailure, ReadException.ReadFailure, EOFException, InterruptedException {
        for (int done = 0; done < length; ) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            int n = dataSource.read(target, offset + done, length - done);
            if (n == -1) {
                if (allowEndOfInput && done == 0) {
                    return false;
                }
                throw new EOFException();
            }
            done += n;
        }
        return true;
    }
}
