// Stand-in for the media engine: picks one of a chunk source's formats.
package app.dash.chunk;

import app.media.player.engine.upstream.DefaultBandwidthMeter;

import java.util.List;

public interface FormatEvaluator {
  /** Returns the index of the chosen format. */
  int evaluate(List<Format> formats);

  /** The highest bitrate within the meter's estimate, else the lowest. */
  final class AdaptiveEvaluator implements FormatEvaluator {
    private final DefaultBandwidthMeter meter;

    public AdaptiveEvaluator(DefaultBandwidthMeter meter) {
      this.meter = meter;
    }

    @Override
    public int evaluate(List<Format> formats) {
      long estimate = meter.getBitrateEstimate();
      int best = -1;
      int lowest = 0;
      for (int i = 0; i < formats.size(); i++) {
        int bitrate = formats.get(i).bitrate;
        if (bitrate < formats.get(lowest).bitrate) {
          lowest = i;
        }
        if (estimate != -1 && bitrate <= estimate && (best == -1 || bitrate > formats.get(best).bitrate)) {
          best = i;
        }
      }
      return best != -1 ? best : lowest;
    }
  }

  /** The first format. */
  final class FixedEvaluator implements FormatEvaluator {
    @Override
    public int evaluate(List<Format> formats) {
      return 0;
    }
  }
}
