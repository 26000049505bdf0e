// Stand-in for the media engine's video renderer: takes the surface, reports the format's size, decodes nothing.
package app.dash;

import android.os.Handler;
import android.view.Surface;

import app.dash.chunk.Format;
import app.dash.drm.StreamingDrmSessionManager;

public final class MediaCodecVideoTrackRenderer extends TrackRenderer {
  public interface EventListener {
    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
  }

  private final Handler eventHandler;
  private final EventListener eventListener;
  public volatile Surface surface;

  public MediaCodecVideoTrackRenderer(SampleSource source, StreamingDrmSessionManager drmSessionManager,
    boolean playClearSamplesWithoutKeys, int videoScalingMode, long allowedJoiningTimeMs,
    Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
    super(source);
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
  }

  @Override
  protected void onPrepared() {
    Format format = sampleSource.getFormat();
    if (format != null && eventHandler != null && eventListener != null) {
      // The size is posted once from the source format, with the ratio fixed at 1; the real
      // renderer reports the decoded output size.
      eventHandler.post(() -> eventListener.onVideoSizeChanged(format.width, format.height, 1f));
    }
  }

  @Override
  protected void handleMessage(int messageType, Object message) {
    if (messageType == 1) {
      surface = (Surface) message;
    }
  }
}
