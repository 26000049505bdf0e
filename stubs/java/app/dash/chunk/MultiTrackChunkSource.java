// Stand-in for the media engine: several tracks, serving its first.
package app.dash.chunk;

import app.media.player.engine.upstream.DefaultAllocator;

import java.io.IOException;
import java.util.List;

public final class MultiTrackChunkSource implements ChunkSource {
  private final ChunkSource selected;

  public MultiTrackChunkSource(List<ChunkSource> sources) {
    // Fixed to the first source; the engine's can switch by message.
    this.selected = sources.get(0);
  }

  @Override
  public void prepare() {
    selected.prepare();
  }

  @Override
  public Format getFormat() {
    return selected.getFormat();
  }

  @Override
  public long load(DefaultAllocator allocator, long limit) throws IOException {
    return selected.load(allocator, limit);
  }

  @Override
  public long getDurationMs() {
    return selected.getDurationMs();
  }
}
