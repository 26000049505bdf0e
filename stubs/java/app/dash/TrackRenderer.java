// Stand-in for the media engine's renderer: prepares its sample source, renders nothing.
package app.dash;

import java.io.IOException;

public abstract class TrackRenderer {
  public final SampleSource sampleSource;

  protected TrackRenderer(SampleSource sampleSource) {
    this.sampleSource = sampleSource;
  }

  void prepare() throws IOException {
    sampleSource.prepare();
    onPrepared();
  }

  protected void onPrepared() {
  }

  /** Runs on the playback thread for PlayerImpl.sendMessage. */
  protected abstract void handleMessage(int messageType, Object message);
}
