/*
 * Serves a media request from the disk cache when a cached copy exists, and otherwise over HTTP.
 * open picks a source and records it in currentSource (1 for file, 0 for HTTP), and read and close
 * forward to that source. open must run before read or close; until then currentSource is -1,
 * which both route to the file source.
 */
package app.media.prefetch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.dash.player.AnalyticsEventLogger;
import app.preload.task.DiskCache;

import app.media.player.engine.upstream.DataSource;
import app.media.player.engine.upstream.DataSpec;
import app.media.player.engine.upstream.FileDataSource;
import app.media.player.engine.upstream.HttpDataSource;
import app.media.player.engine.upstream.ReadException;
import app.media.player.engine.upstream.SourceError;
import app.media.player.engine.upstream.SourceException;
import app.media.player.engine.upstream.TransferListener;

import java.io.File;

public final class CachingDataSource implements DataSource {

    public String cacheKey;
    public HttpDataSource httpSource;
    public FileDataSource fileSource;
    public int currentSource = -1;

    public CachingDataSource(Context context, String userAgent, TransferListener transferListener) {
        this.httpSource = new HttpDataSource(context, transferListener, userAgent, false);
        this.fileSource = new FileDataSource(null);
    }

    @Override
    public long open(DataSpec dataSpec) throws SourceError.Failure, SourceException.Failure, FileDataSource.FileFailure, ReadException.ReadFailure {

        String url = dataSpec.uri.toString();
        // The cache maps the request URL to a key; a null or empty key means the URL is not
        // cached.
        cacheKey = DiskCache.instance.lookup(url);

        File cachedFile = null;
        if (!(TextUtils.isEmpty(cacheKey))) {
            // cached file name is the key followed by ".0"
            String path = DiskCache.instance.getCachePath() + File.separator + cacheKey + ".0";
            cachedFile = new File(path);
            // Logs every keyed lookup as a hit or a miss. A hit reports the cached file's length,
            // and a miss reports the requested length.
            AnalyticsEventLogger.instance.logCdnEvent(cacheKey, cachedFile.exists(), cachedFile.exists() ? cachedFile.length() : dataSpec.length);
        }
        // A key whose file no longer exists falls through to HTTP.
        if (cachedFile != null && cachedFile.exists()) {
            this.fileSource.filePath = cachedFile.getAbsolutePath();

            // Only the URI is replaced with the local path; body, length, position and flags are
            // carried over from the original request.
            final DataSpec fileSpecs = new DataSpec(
                    Uri.parse(cachedFile.getAbsolutePath()), dataSpec.body, dataSpec.length,
                    dataSpec.position, dataSpec.flags);

            currentSource = 1;
            return fileSource.open(fileSpecs);
        } else {
            currentSource = 0;
            // The requested length is copied onto the HTTP source before it opens.
            this.httpSource.length = dataSpec.length;
            return this.httpSource.open(dataSpec);
        }
    }

    @Override
    public void close() throws SourceException.Failure, SourceError.Failure, FileDataSource.FileFailure, ReadException.ReadFailure {
        if (currentSource == 0) {
            httpSource.close();
        } else {
            fileSource.close();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int maxReadSize) throws SourceException.Failure, SourceError.Failure, FileDataSource.FileFailure, ReadException.ReadFailure {
        if (currentSource == 0) {
            return httpSource.reader.read(buffer, offset, maxReadSize);
        } else {
            return fileSource.read(buffer, offset, maxReadSize);
        }
    }

}
