// Stand-in for the media engine: an MPD AdaptationSet (type 0 video, 1 audio, -1 other).
package app.dash.mpd;

import java.util.ArrayList;
import java.util.List;

public final class AdaptationSet {
  public int type = -1;
  public boolean contentProtected;
  public final List<Representation> representations = new ArrayList<>();

  public boolean hasContentProtection() {
    return contentProtected;
  }
}
