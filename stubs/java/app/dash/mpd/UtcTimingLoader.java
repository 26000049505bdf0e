// Stand-in for the media engine: resolves a UTCTiming element to the server clock's offset.
package app.dash.mpd;

import android.os.Looper;
import android.util.Log;

import app.dash.ParserException;
import app.dash.Util;
import app.media.player.engine.upstream.Loader;
import app.media.player.engine.upstream.UriDataSource;
import app.media.player.engine.upstream.UriLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

public final class UtcTimingLoader implements Loader.Callback {
  public interface TimestampCallback {
    void onTimestampResolved(UtcTimingElement timingElement, long offset);
  }

  private final UriDataSource dataSource;
  public final UtcTimingElement timingElement;
  public final long timestampMs;
  public final TimestampCallback callback;

  public UtcTimingLoader(UriDataSource dataSource, UtcTimingElement timingElement, long timestampMs,
    TimestampCallback callback) {
    this.dataSource = dataSource;
    this.timingElement = timingElement;
    this.timestampMs = timestampMs;
    this.callback = callback;
  }

  /** Loads the element's value URL; the callback runs on this thread's looper. */
  public void resolveHttp(UriLoadable.Parser<Long> parser) {
    new Loader().startLoading(Looper.myLooper(), new UriLoadable<>(timingElement.value, dataSource, parser), this);
  }

  @Override
  public void onLoadCompleted(UriLoadable<?> loadable) {
    callback.onTimestampResolved(timingElement, (Long) loadable.getResult() - timestampMs);
  }

  // A failure resolves no offset (0), so the callback still goes on.
  @Override
  public void onLoadError(UriLoadable<?> loadable, IOException e) {
    Log.w("UtcTimingLoader", "UTC timing failed: " + timingElement.value, e);
    callback.onTimestampResolved(timingElement, 0);
  }

  /** An xs:dateTime. The argument is unused. */
  public static class XsDateTimeParser implements UriLoadable.Parser<Long> {
    public XsDateTimeParser(Object unused) {
    }

    @Override
    public Long parse(String connectionUrl, InputStream inputStream) throws IOException {
      try {
        return Util.parseXsDateTime(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
      } catch (ParseException e) {
        throw new ParserException(e);
      }
    }
  }

  /** An ISO 8601 time such as 2015-06-01T12:00:00Z, which is an xs:dateTime too. */
  public static final class Iso8601Parser extends XsDateTimeParser {
    public Iso8601Parser(Object unused) {
      super(unused);
    }
  }
}
