// Stand-in for the media engine: loads a URL through a UriDataSource and parses what it reads.
package app.media.player.engine.upstream;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable<T> {
    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    public final String url;
    private final UriDataSource dataSource;
    private final Parser<T> parser;
    private volatile T result;

    public UriLoadable(String url, UriDataSource dataSource, Parser<T> parser) {
        this.url = url;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public T getResult() {
        return result;
    }

    public void load() throws IOException {
        // The whole answer is held in memory before parse; the engine's loadable streams the open
        // source to the parser.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            dataSource.open(new DataSpec(Uri.parse(url), null, -1, 0, 0));
            for (int n; (n = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            dataSource.close();
        }
        result = parser.parse(url, new ByteArrayInputStream(out.toByteArray()));
    }
}
