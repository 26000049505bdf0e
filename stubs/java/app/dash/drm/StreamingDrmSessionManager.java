// Stand-in for the media engine's DRM session manager; mediaDrm stands in for the device's DRM.
package app.dash.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class StreamingDrmSessionManager {
  public interface EventListener {
  }

  public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

  public final MediaDrm mediaDrm = new MediaDrm();

  public StreamingDrmSessionManager(UUID uuid, Looper playbackLooper, Object drmCallback, Handler eventHandler,
    EventListener eventListener) throws UnsupportedDrmException {
    if (!WIDEVINE_UUID.equals(uuid)) {
      throw new UnsupportedDrmException(1);
    }
  }

  /** The device's DRM: its securityLevel property is "L3" unless set. */
  public static final class MediaDrm {
    public volatile String securityLevel = "L3";

    public String getPropertyString(String name) {
      return name.equals("securityLevel") ? securityLevel : null;
    }
  }
}
