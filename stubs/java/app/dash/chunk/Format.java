// Stand-in for the media engine: the format of one representation (-1 where unknown).
package app.dash.chunk;

/**
 * Equality here is identity; the real Format compares ids.
 */
public final class Format {
  public final String id;
  public final String mimeType;
  public final String codecs;
  public final int width;
  public final int height;
  public final int bitrate;
  public final int numChannels;
  public final int audioSamplingRate;
  public final String language;

  public Format(String id, String mimeType, String codecs, int width, int height, int bitrate,
    int numChannels, int audioSamplingRate, String language) {
    this.id = id;
    this.mimeType = mimeType;
    this.codecs = codecs;
    this.width = width;
    this.height = height;
    this.bitrate = bitrate;
    this.numChannels = numChannels;
    this.audioSamplingRate = audioSamplingRate;
    this.language = language;
  }
}
