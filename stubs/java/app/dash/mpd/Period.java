// Stand-in for the media engine: an MPD Period.
package app.dash.mpd;

import java.util.ArrayList;
import java.util.List;

public final class Period {
  public final List<AdaptationSet> adaptationSets = new ArrayList<>();

  /** The first set of the type (0 video, 1 audio), -1 when absent. */
  public int getAdaptationSetIndex(int type) {
    for (int i = 0; i < adaptationSets.size(); i++) {
      if (adaptationSets.get(i).type == type) {
        return i;
      }
    }
    return -1;
  }
}
