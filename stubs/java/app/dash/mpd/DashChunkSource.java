// Stand-in for the media engine's DASH chunk source: the chunk is the chosen representation's BaseURL.
package app.dash.mpd;

import android.net.Uri;
import android.os.Handler;

import app.dash.ManifestFetcher;
import app.dash.TimeRange;
import app.dash.chunk.ChunkSource;
import app.dash.chunk.Format;
import app.dash.chunk.FormatEvaluator;
import app.media.player.engine.upstream.DataSource;
import app.media.player.engine.upstream.DataSpec;
import app.media.player.engine.upstream.DefaultAllocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DashChunkSource implements ChunkSource {
  public interface EventListener {
    void onSeekRangeChanged(TimeRange seekRange);
  }

  private final ManifestFetcher<DashManifest> manifestFetcher;
  private final int adaptationSetIndex;
  private final int[] representationIndices;
  private final DataSource dataSource;
  private final FormatEvaluator evaluator;
  private final Handler eventHandler;
  private final EventListener eventListener;
  private Representation representation;
  private long durationMs = -1;

  /**
   * liveEdgeLatencyMs and elapsedRealtimeOffsetMs are ignored in this stub; the engine's source
   * uses them to find the live edge of a dynamic manifest.
   */
  public DashChunkSource(ManifestFetcher<DashManifest> manifestFetcher, int adaptationSetIndex,
    int[] representationIndices, DataSource dataSource, FormatEvaluator evaluator, long liveEdgeLatencyMs,
    long elapsedRealtimeOffsetMs, Handler eventHandler, EventListener eventListener) {
    this.manifestFetcher = manifestFetcher;
    this.adaptationSetIndex = adaptationSetIndex;
    this.representationIndices = representationIndices;
    this.dataSource = dataSource;
    this.evaluator = evaluator;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  // Chooses among the given representations of the first period and reports [0, duration].
  @Override
  public void prepare() {
    DashManifest manifest = manifestFetcher.getManifest();
    List<Representation> representations =
      manifest.periods.get(0).adaptationSets.get(adaptationSetIndex).representations;
    List<Format> formats = new ArrayList<>();
    for (int index : representationIndices) {
      formats.add(representations.get(index).format);
    }
    representation = representations.get(representationIndices[evaluator.evaluate(formats)]);
    durationMs = manifest.duration;
    if (eventHandler != null && eventListener != null) {
      TimeRange seekRange = new TimeRange(0, durationMs);
      eventHandler.post(() -> eventListener.onSeekRangeChanged(seekRange));
    }
  }

  @Override
  public Format getFormat() {
    return representation.format;
  }

  @Override
  public long load(DefaultAllocator allocator, long limit) throws IOException {
    // The whole representation comes from its BaseURL in one read here, where the engine's source
    // loads it segment by segment.
    return allocator.load(dataSource, new DataSpec(Uri.parse(representation.url), null, -1, 0, 0), limit);
  }

  @Override
  public long getDurationMs() {
    return durationMs;
  }
}
