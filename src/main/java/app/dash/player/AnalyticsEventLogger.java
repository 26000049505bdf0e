/*
 * Turns player callbacks into JSON events for AppLogger, each tagged with a category and, for
 * most, the session time in seconds since startTimer. The constructor configures and starts the
 * AppLogger with batching and session-wide properties, including a random session id, before any
 * event can be sent. Each method builds its event independently, and a JSONException while filling
 * one is caught there, so logging problems are not thrown back into the player. Until startTimer
 * runs, startTime is 0, so session times count from device boot rather than from playback start.
 */
package app.dash.player;

import android.content.Context;
import android.os.SystemClock;

import app.analytics.AppLogger;
import app.dash.TimeRange;
import app.dash.Util;
import app.dash.chunk.Format;
import app.media.player.engine.upstream.ReadException;
import app.preload.task.DiskCache;
import support.common.PlayerUtil;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs player events to the analytics backend.
 */
public class AnalyticsEventLogger implements
  DemoPlayer.Listener, DemoPlayer.InternalErrorListener, DemoPlayer.InfoListener {

  public static AnalyticsEventLogger instance;

  /**
   * Shared by every time string: the US locale fixes the decimal point as a dot, and equal minimum
   * and maximum of two fraction digits give exactly two decimals, so 1.5 becomes "1.50".
   */
  public static final NumberFormat numberFormat;
  static {
    numberFormat = NumberFormat.getInstance(Locale.US);
    numberFormat.setMinimumFractionDigits(2);
    numberFormat.setMaximumFractionDigits(2);
  }

  /**
   * Zero point for getSessionTimeString in elapsedRealtime milliseconds; 0 until startTimer is
   * called.
   */
  public long startTime;
  public long[] loadStartTimeMs;
  /**
   * Random per-instance id, also registered on the AppLogger builder as the sessionID property.
   */
  public String sessionId;

  /**
   * Sets batching to 30 events with a 500 ms base capture interval and attaches component, user
   * agent, version, partner and session properties; start() comes last so it runs with the full
   * configuration.
   */
  public AnalyticsEventLogger(Context context, String partnerId) {
    // One load-start slot per source id, 0 to 2.
    loadStartTimeMs = new long[3];
    sessionId = UUID.randomUUID().toString();

    AppLogger.Builder appLoggerBuilder = AppLogger.newBuilder(context, "YOUR_ANALYTICS_KEY");
    appLoggerBuilder.partnerId = partnerId;
    appLoggerBuilder.batchEvents = true;
    appLoggerBuilder.baseCaptureIntervalMs = 500;
    appLoggerBuilder.batchSize = 30;
    appLoggerBuilder.interval = 500000;

    appLoggerBuilder.properties.put("component", "SRPlayerLibrary");
    appLoggerBuilder.properties.put("ua", Util.getUserAgent(context, context.getPackageName()));
    appLoggerBuilder.properties.put("version", "0.7.13");
    appLoggerBuilder.properties.put("partnerID", partnerId);
    appLoggerBuilder.properties.put("sessionID", sessionId);

    appLoggerBuilder.start();
  }

  /**
   * Restarts the session clock, so every later session time counts from this moment.
   */
  public void startTimer() {
    startTime = SystemClock.elapsedRealtime();
  }

  public void logEnd() {
    new StringBuilder("end [").append(getSessionTimeString()).append("]").toString();
  }

  /**
   * Reports one CDN object request with its action, requested byte count and cache-hit flag;
   * unlike the other events it carries no session time.
   */
  public void logCdnEvent(String action, boolean isHit, long bytesRequested) {
    JSONObject logObject = new JSONObject();

    try {
      logObject.put("category", "cdnobject");
      logObject.put("action", action);
      logObject.put("bytes", bytesRequested);
      logObject.put("cacheHit", isHit);
      AppLogger.log(logObject);
    } catch (JSONException e) {
      e.getMessage();
    }
  }

  public void logAudioFormat(Format format, int trigger, int mediaTimeMs) {
    new StringBuilder("audioFormat [").append(getSessionTimeString()).append(", ").append(format.id)
      .append(", ").append(Integer.toString(trigger)).append("]").toString();
  }

  /**
   * Drops preparing and idle transitions and logs every other state by name with the session time.
   */
  @Override
  public void logStateChanged(boolean playWhenReady, int playbackState) {
    new StringBuilder("state [").append(getSessionTimeString()).append(", ").append(playWhenReady)
      .append(", ").append(getStateName(playbackState)).append("]").toString();

    JSONObject logObject = new JSONObject();
    try {
      String stateName = getStateName(playbackState);
      if (stateName != "STATE_PREPARING" && stateName != "STATE_IDLE") {
        logObject.put("category", "stateChange");
        logObject.put("newState", stateName);
        logObject.put("sessionTimeString", getSessionTimeString());
        // At the end of playback, adds the share of DiskCache items already read: 30 of 40 gives
        // "0.75", and an empty cache gives "0.0" instead of dividing by zero. DiskCache.instance
        // must be set by then.
        if (stateName == "STATE_ENDED") {
          int totalItemCount = DiskCache.instance.size();
          int itemsInCache = DiskCache.instance.readCount();
          logObject.put("cachedPercentage",
            "" + ((totalItemCount != 0) ? (float) itemsInCache / totalItemCount : 0.0F));
        }
        AppLogger.log(logObject);
      }
    } catch (JSONException e) {
      e.getMessage();
    }
  }

  /**
   * Sends the failure's message under the onError category with the current session time.
   */
  @Override
  public void logPlayerFailed(Exception e) {
    new StringBuilder("playerFailed [").append(getSessionTimeString()).append("]").toString();
    JSONObject logObject = new JSONObject();
    try {
      logObject.put("category", "onError");
      logObject.put("sessionTimeString", getSessionTimeString());
      logObject.put("message", e.getMessage());
      AppLogger.log(logObject);
    } catch (JSONException je) {
      e.getMessage();
    }
  }

  @Override
  public void logVideoSizeChanged(int width, int height, float pixelAspectRatio) {
    String message = "videoSizeChanged [" + width + ", " + height + ", " + pixelAspectRatio + "]";
  }

  /**
   * Sends bytes, elapsed milliseconds and the bitrate estimate through the two-argument
   * AppLogger.log overload, which logLoadCompleted also uses.
   */
  public void logBandwidthUpdated(int elapsedMs, long bytes, long bitrateEstimate) {
    JSONObject logObject = new JSONObject();
    try {
      logObject.put("category", "bandwidth");
      logObject.put("sessionTimeString", getSessionTimeString());
      logObject.put("bytes", bytes);
      logObject.put("elapsedMs", elapsedMs);
      logObject.put("bitrateEstimate", bitrateEstimate);
      AppLogger.log(logObject, 10);
    } catch (JSONException e) {
      e.getMessage();
    }

    new StringBuilder("bandwidth [").append(getSessionTimeString()).append(", ").append(bytes)
      .append(", ").append(numberFormat.format(elapsedMs / 1000f)).append(", ").append(bitrateEstimate)
      .append("]").toString();
  }

  /**
   * Only the dropped count and the session time go into the event; the elapsed argument is not
   * sent.
   */
  public void logDroppedFrames(int count, long elapsed) {
    JSONObject logObject = new JSONObject();
    try {
      logObject.put("category", "droppedFrames");
      logObject.put("sessionTimeString", getSessionTimeString());
      logObject.put("count", count);
      AppLogger.log(logObject);
    } catch (JSONException e) {
      e.getMessage();
    }
    new StringBuilder("droppedFrames [").append(getSessionTimeString()).append(", ").append(count)
      .append("]").toString();
  }

  /**
   * Of the load details, only sourceId and loadDurationMs reach the event; format, trigger and
   * media times are not sent.
   */
  public void logLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger,
    Format format, int mediaStartTimeMs, int mediaEndTimeMs, long elapsedRealtimeMs,
    long loadDurationMs) {
    JSONObject logObject = new JSONObject();
    try {
      logObject.put("category", "loadCompleted");
      logObject.put("sessionTimeString", getSessionTimeString());
      // Download time is the load's duration as the source reports it.
      logObject.put("downloadTime", loadDurationMs);
      logObject.put("sourceId", sourceId);

      AppLogger.log(logObject, 10);
    } catch (JSONException e) {
      e.getMessage();
    }
    if (PlayerUtil.isLoggable("EventLogger")) {
      new StringBuilder("loadEnd [").append(getSessionTimeString()).append(", ").append(sourceId)
        .append(", ").append(loadDurationMs).append("]").toString();
    }
  }

  public void logVideoFormat(Format format, int trigger, int mediaTimeMs) {
    new StringBuilder("videoFormat [").append(getSessionTimeString()).append(", ").append(format.id)
      .append(", ").append(Integer.toString(trigger)).append("]").toString();
  }

  public void logDecoderInitialized(String decoderName, long elapsedRealtimeMs,
    long initializationDurationMs) {
    new StringBuilder("decoderInitialized [").append(getSessionTimeString()).append("]").toString();
  }

  public void logSeekRangeChanged(TimeRange seekRange) {
    new StringBuilder("onSeekRangeChanged [")
      .append(seekRange.getCurrentBoundsMs(new long[2])[0]).append(" , ")
      .append(seekRange.getCurrentBoundsMs(new long[2])[1]).append("]").toString();
  }

  public final void logInternalError(String type, Exception e) {
    JSONObject logObject = new JSONObject();
    try {
      // For HTTP read failures the request URI is added first; any exception while reading it is
      // swallowed, so the category, type and message are still logged.
      if (e instanceof ReadException.HttpReadException) {
        try {
          logObject.put("url", ((ReadException.HttpReadException) e).dataSpec.uri.toString());
        } catch (Exception iue) {
        }
      }
      logObject.put("category", "internalError");
      logObject.put("sessionTimeString", getSessionTimeString());
      logObject.put("type", type);
      logObject.put("message", e.getMessage());

      AppLogger.log(logObject);
    } catch (JSONException je) {
      e.getMessage();
    }

    new StringBuilder("internalError [").append(getSessionTimeString()).append(", ").append(type)
      .append("]").toString();
  }

  /**
   * Seconds since startTime with two decimals: a startTime of 10000 and a clock of 13500 give
   * "3.50".
   */
  public final String getSessionTimeString() {
    return numberFormat.format((SystemClock.elapsedRealtime() - startTime) / 1000f);
  }

  /**
   * Maps states 1 to 5 to names; any other value comes back as its decimal text, so 7 gives "7".
   */
  public final String getStateName(final int state) {
    switch (state) {
      case 1:
        return "STATE_IDLE";
      case 2:
        return "STATE_PREPARING";
      case 3:
        return "STATE_BUFFERING";
      case 4:
        return "STATE_READY";
      case 5:
        return "STATE_ENDED";
      default:
        return "" + state;
    }
  }
}
