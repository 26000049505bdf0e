// Stand-in for the media engine's codec query (no device codecs are asked).
package app.dash;

public final class CodecUtil {
  public static class UnsupportedSourceException extends Exception {
  }
}
