// Stand-in for the analytics SDK: events get the started builder's properties and go to android.util.Log, no backend.
package app.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AppLogger {

  public static final String TAG = "AppLogger";

  static Builder started;
  static JSONArray batch = new JSONArray();

  public static Builder newBuilder(Context context, String apiKey) {
    return new Builder(context, apiKey);
  }

  public static void log(JSONObject event) throws JSONException {
    log(event, 0);
  }

  /** Writes the event, with the builder's properties and its priority, and then each full batch. */
  public static synchronized void log(JSONObject event, int priority) throws JSONException {
    Builder builder = started;
    if (builder != null) {
      for (Map.Entry<String, Object> property : builder.properties.entrySet()) {
        event.put(property.getKey(), property.getValue());
      }
    }
    event.put("priority", priority);
    Log.i(TAG, event.toString());
    if (builder != null && builder.batchEvents) {
      batch.put(event);
      if (batch.length() >= builder.batchSize) {
        Log.i(TAG, batch.toString());
        batch = new JSONArray();
      }
    }
  }

  public static final class Builder {
    public final Context context;
    public final String apiKey;
    public String partnerId;
    public boolean batchEvents;
    public int baseCaptureIntervalMs;
    public int batchSize;
    public int interval;
    public final Map<String, Object> properties = new HashMap<>();

    Builder(Context context, String apiKey) {
      this.context = context;
      this.apiKey = apiKey;
    }

    /** Makes this builder the one whose properties and batching the events use. */
    public void start() {
      synchronized (AppLogger.class) {
        started = this;
        batch = new JSONArray();
      }
    }
  }
}
