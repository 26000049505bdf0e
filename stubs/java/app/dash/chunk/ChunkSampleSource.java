// Stand-in for the media engine's chunk loader: preparing loads the first chunk and reports it (nothing is decoded).
package app.dash.chunk;

import android.os.Handler;
import android.os.SystemClock;

import app.dash.DefaultLoadControl;
import app.dash.SampleSource;

import java.io.IOException;

public final class ChunkSampleSource implements SampleSource {
  public interface EventListener {
    void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
      int mediaStartTimeMs, int mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadError(int sourceId, IOException e);

    void onDownstreamFormatChanged(int sourceId, Format format, int trigger, int mediaTimeMs);
  }

  private static final int TYPE_MEDIA = 1;
  private static final int TRIGGER_INITIAL = 1;

  private final ChunkSource chunkSource;
  private final DefaultLoadControl loadControl;
  private final int bufferSizeContribution;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private final int sourceId;

  /**
   * frameAccurateSeeking is ignored in this stub; the real source uses it after seeks.
   */
  public ChunkSampleSource(ChunkSource chunkSource, DefaultLoadControl loadControl, int bufferSizeContribution,
    boolean frameAccurateSeeking, Handler eventHandler, EventListener eventListener, int sourceId) {
    this.chunkSource = chunkSource;
    this.loadControl = loadControl;
    this.bufferSizeContribution = bufferSizeContribution;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.sourceId = sourceId;
  }

  // A failed load is reported, not thrown: playback goes on without the chunk.
  @Override
  public void prepare() {
    chunkSource.prepare();
    Format format = chunkSource.getFormat();
    long startMs = SystemClock.elapsedRealtime();
    long bytes;
    try {
      bytes = chunkSource.load(loadControl.allocator, bufferSizeContribution);
    } catch (IOException e) {
      post(() -> eventListener.onLoadError(sourceId, e));
      return;
    }
    long endMs = SystemClock.elapsedRealtime();
    int mediaEndMs = (int) Math.max(0, getDurationMs());
    // One chunk spanning 0 to the duration (0 when unknown) is loaded once here; the real source
    // keeps loading chunks during playback.
    post(() -> eventListener.onLoadCompleted(sourceId, bytes, TYPE_MEDIA, TRIGGER_INITIAL, format, 0,
      mediaEndMs, endMs, endMs - startMs));
    post(() -> eventListener.onDownstreamFormatChanged(sourceId, format, TRIGGER_INITIAL, 0));
  }

  private void post(Runnable event) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(event);
    }
  }

  @Override
  public long getDurationMs() {
    return chunkSource.getDurationMs();
  }

  @Override
  public Format getFormat() {
    return chunkSource.getFormat();
  }
}
