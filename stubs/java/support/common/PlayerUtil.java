// Stand-in for the media engine's logging and format selection (the device's codec query is not rebuilt).
package support.common;

import android.content.Context;
import android.util.Log;

import app.dash.CodecUtil;
import app.dash.chunk.Format;
import app.dash.mpd.Representation;

import java.util.ArrayList;
import java.util.List;

public final class PlayerUtil {
  public static boolean isLoggable(String tag) {
    return Log.isLoggable(tag, Log.DEBUG);
  }

  /** The indices kept: all but HD (1280 wide or 720 high and up) when filterHd. */
  public static int[] selectVideoFormats(Context context, List<Representation> representations,
    String[] mimeTypes, boolean filterHd) throws CodecUtil.UnsupportedSourceException {
    List<Integer> kept = new ArrayList<>();
    for (int i = 0; i < representations.size(); i++) {
      Format format = representations.get(i).format;
      if (!filterHd || format.width < 1280 && format.height < 720) {
        kept.add(i);
      }
    }
    return kept.stream().mapToInt(Integer::intValue).toArray();
  }
}
