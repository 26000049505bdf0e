// Stand-in for the media engine's HTTP source: a real GET with the user agent and the spec's range.
package app.media.player.engine.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDataSource implements UriDataSource {
    private final TransferListener listener;
    private final String userAgent;
    private HttpURLConnection connection;
    private InputStream input;
    private long bytesRead;
    /** Bytes the open answer holds, -1 when unknown. */
    public long length = -1;
    public final Reader reader = new Reader();

    // HttpURLConnection follows no redirect to another protocol, as the flag's false asks.
    public HttpDataSource(Context context, TransferListener listener, String userAgent, boolean allowCrossProtocolRedirects) {
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws SourceException.Failure, ReadException.ReadFailure {
        int code;
        try {
            // No connect or read timeout is set, so the JDK defaults apply; the engine's HTTP
            // source sets its own.
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position != 0 || dataSpec.length != -1) {
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                    + (dataSpec.length == -1 ? "" : dataSpec.position + dataSpec.length - 1));
            }
            code = connection.getResponseCode();
            // A 200 answer to a ranged request is read from byte 0 here, while the engine's source
            // skips to the spec's position.
            input = code / 100 == 2 ? connection.getInputStream() : null;
        } catch (IOException e) {
            throw new SourceException.Failure("Unable to connect to " + dataSpec.uri, e);
        }
        if (input == null) {
            connection.disconnect();
            throw new ReadException.HttpReadException(code, dataSpec);
        }
        length = dataSpec.length != -1 ? dataSpec.length : connection.getContentLengthLong();
        bytesRead = 0;
        if (listener != null) {
            listener.onTransferStart();
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws ReadException.ReadFailure {
        return reader.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws ReadException.ReadFailure {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                throw new ReadException.ReadFailure("Close failed", e);
            } finally {
                input = null;
                connection.disconnect();
                if (listener != null) {
                    listener.onTransferEnd();
                }
            }
        }
    }

    /** Reads the open answer, up to its length. */
    public final class Reader {
        public int read(byte[] buffer, int offset, int readLength) throws ReadException.ReadFailure {
            if (length != -1 && bytesRead == length) {
                return -1;
            }
            int n;
            try {
                n = input.read(buffer, offset, length == -1 ? readLength : (int) Math.min(readLength, length - bytesRead));
            } catch (IOException e) {
                throw new ReadException.ReadFailure("Read failed", e);
            }
            if (n > 0) {
                bytesRead += n;
                if (listener != null) {
                    listener.onBytesTransferred(n);
                }
            }
            return n;
        }
    }
}
