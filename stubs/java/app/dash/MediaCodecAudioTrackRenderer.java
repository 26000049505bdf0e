// Stand-in for the media engine's audio renderer: takes the volume, plays nothing.
package app.dash;

import android.os.Handler;

import app.dash.drm.StreamingDrmSessionManager;

public final class MediaCodecAudioTrackRenderer extends TrackRenderer {
  public interface EventListener {
  }

  public volatile float volume = 1f;

  /**
   * Ignores all but the source; the real renderer uses every argument.
   */
  public MediaCodecAudioTrackRenderer(SampleSource source, StreamingDrmSessionManager drmSessionManager,
    boolean playClearSamplesWithoutKeys, Handler eventHandler, EventListener eventListener) {
    super(source);
  }

  @Override
  protected void handleMessage(int messageType, Object message) {
    if (messageType == 1) {
      volume = (Float) message;
    }
  }
}
