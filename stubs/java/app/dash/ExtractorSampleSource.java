// Stand-in for the media engine's progressive source: preparing reads the uri, nothing is extracted.
package app.dash;

import android.net.Uri;

import app.dash.chunk.Format;
import app.media.player.engine.upstream.DataSource;
import app.media.player.engine.upstream.DataSpec;
import app.media.player.engine.upstream.DefaultAllocator;

import java.io.IOException;

public final class ExtractorSampleSource implements SampleSource {
  private final Uri uri;
  private final DataSource dataSource;
  private final DefaultAllocator allocator;
  private final int requestedBufferSize;
  private boolean prepared;

  public ExtractorSampleSource(Uri uri, DataSource dataSource, DataSourceFactory dataSourceFactory,
    DefaultAllocator allocator, int requestedBufferSize) {
    this.uri = uri;
    this.dataSource = dataSource;
    this.allocator = allocator;
    this.requestedBufferSize = requestedBufferSize;
  }

  // Both renderers share this source: the first prepare reads up to the buffer size.
  @Override
  public synchronized void prepare() throws IOException {
    if (!prepared) {
      allocator.load(dataSource, new DataSpec(uri, null, -1, 0, 0), requestedBufferSize);
      prepared = true;
    }
  }

  @Override
  public long getDurationMs() {
    return -1;
  }

  @Override
  public Format getFormat() {
    return null;
  }
}
