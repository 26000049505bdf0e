// Stand-in for the media engine: an MPD UTCTiming element.
package app.dash.mpd;

public final class UtcTimingElement {
  public final String schemeIdUri;
  public final String value;

  public UtcTimingElement(String schemeIdUri, String value) {
    this.schemeIdUri = schemeIdUri;
    this.value = value;
  }
}
