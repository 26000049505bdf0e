// Stand-in for the media engine's file source: reads a file from the spec's position for its length.
package app.media.player.engine.upstream;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a local file from the spec's position for the spec's length, or to the file's end when the
 * length is -1; the constructor drops its TransferListener, so this stub reports no transfer
 * start, bytes or end.
 */
public class FileDataSource implements DataSource {
    public static final class FileFailure extends IOException {
        public FileFailure(IOException cause) {
            super(cause);
        }
    }

    private RandomAccessFile file;
    private long bytesRemaining;
    /** The file to read; the spec's uri path when null. */
    public String filePath;

    // Its one caller listens to no file transfer.
    public FileDataSource(TransferListener listener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws FileFailure {
        try {
            file = new RandomAccessFile(filePath != null ? filePath : dataSpec.uri.getPath(), "r");
            file.seek(dataSpec.position);
            bytesRemaining = dataSpec.length == -1 ? file.length() - dataSpec.position : dataSpec.length;
        } catch (IOException e) {
            throw new FileFailure(e);
        }
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws SourceError.Failure, FileFailure {
        if (file == null) {
            throw new SourceError.Failure("Not open");
        }
        if (bytesRemaining == 0) {
            return -1;
        }
        int n;
        try {
            n = file.read(buffer, offset, (int) Math.min(length, bytesRemaining));
        } catch (IOException e) {
            throw new FileFailure(e);
        }
        if (n > 0) {
            bytesRemaining -= n;
        }
        return n;
    }

    @Override
    public void close() throws FileFailure {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            throw new FileFailure(e);
        } finally {
            file = null;
        }
    }
}
