// Stand-in for the media engine: DRM the device cannot give (reason 1: unsupported scheme).
package app.dash.drm;

public final class UnsupportedDrmException extends Exception {
  public final int reason;

  public UnsupportedDrmException(int reason) {
    super("Unsupported DRM, reason " + reason);
    this.reason = reason;
  }
}
