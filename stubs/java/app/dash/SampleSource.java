// Stand-in for the media engine: what a renderer prepares (nothing is decoded).
package app.dash;

import app.dash.chunk.Format;

import java.io.IOException;

public interface SampleSource {
  /** Runs on the playback thread. */
  void prepare() throws IOException;

  /** -1 when unknown. */
  long getDurationMs();

  /** Null when unknown. */
  Format getFormat();
}
