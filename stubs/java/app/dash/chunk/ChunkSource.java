// Stand-in for the media engine: where a ChunkSampleSource's chunk comes from.
package app.dash.chunk;

import app.media.player.engine.upstream.DefaultAllocator;

import java.io.IOException;

public interface ChunkSource {
  /** Chooses the format; runs on the playback thread. */
  void prepare();

  Format getFormat();

  /** Reads the chunk through the source's DataSource, up to limit bytes; returns the bytes read. */
  long load(DefaultAllocator allocator, long limit) throws IOException;

  /** -1 when unknown. */
  long getDurationMs();
}
