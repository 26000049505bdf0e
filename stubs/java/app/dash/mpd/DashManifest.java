// Stand-in for the media engine: a parsed MPD (duration in ms, -1 when absent).
package app.dash.mpd;

import java.util.List;

public final class DashManifest {
  public final boolean dynamic;
  public final long duration;
  public final UtcTimingElement utcTiming;
  public final List<Period> periods;

  public DashManifest(boolean dynamic, long duration, UtcTimingElement utcTiming, List<Period> periods) {
    this.dynamic = dynamic;
    this.duration = duration;
    this.utcTiming = utcTiming;
    this.periods = periods;
  }
}
