// Stand-in for the media engine: an MPD Representation with its resolved BaseURL.
package app.dash.mpd;

import app.dash.chunk.Format;

public final class Representation {
  public final Format format;
  public final String url;

  public Representation(Format format, String url) {
    this.format = format;
    this.url = url;
  }
}
