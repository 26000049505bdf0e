/*
 * Robolectric tests that run DemoPlayer through a StreamRailVideoPlayer against a LocalServer.
 * String helpers build MPD manifests and prepare feeds one to a DashSourcePreparer. Assertions
 * check listener events, player fields, server hit counts and analytics JSON read back from the
 * log.
 */
package app.dash.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.testing.MainLooper.waitFor;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import app.preload.task.DiskCache;
import app.testing.LocalServer;

import com.startapp.android.publish.video.player.StreamRailVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DemoPlayerTest {
  LocalServer server;
  Context context = RuntimeEnvironment.getApplication();
  StreamRailVideoPlayer video;
  DemoPlayer player;
  /**
   * Records callbacks in the order they arrive, so a whole event sequence can be compared at once.
   */
  List<String> events = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    server = new LocalServer();
    video = new StreamRailVideoPlayer(context, new SurfaceView(context));
    player = video.player;
    // Errors are recorded as text, so a failed build can be checked by its message.
    video.setErrorListener(e -> events.add("error " + e.message));
  }

  @After
  public void tearDown() {
    video.release();
    server.close();
  }

  /**
   * attributes go on the MPD element, head goes before the single Period, and sets go inside it.
   */
  static String mpd(String attributes, String head, String sets) {
    return "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" " + attributes + ">"
      + head + "<Period>" + sets + "</Period></MPD>";
  }

  static String set(String mimeType, String body) {
    return "<AdaptationSet mimeType=\"" + mimeType + "\">" + body + "</AdaptationSet>";
  }

  /**
   * BaseURL is the id plus ".mp4", so representation "v" is fetched as /v.mp4 next to the
   * manifest.
   */
  static String rep(String id, String attributes, String body) {
    return "<Representation id=\"" + id + "\" " + attributes + ">" + body + "<BaseURL>" + id
      + ".mp4</BaseURL></Representation>";
  }

  /**
   * Bandwidth is fixed at 64000; the channel count and sampling rate end up in the track name, for
   * example "a1 (2ch, 44100Hz)".
   */
  static String audio(String id, int channels, int rate) {
    return rep(id, "bandwidth=\"64000\" audioSamplingRate=\"" + rate + "\"",
      "<AudioChannelConfiguration schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\""
        + " value=\"" + channels + "\"/>");
  }

  /**
   * Serves the manifest at /m.mpd and calls player.prepare directly, bypassing the CDN check in
   * setSource.
   */
  DashSourcePreparer prepare(String manifest) {
    DashSourcePreparer preparer = new DashSourcePreparer(context, "test", server.serve("/m.mpd", manifest));
    player.prepare(preparer);
    return preparer;
  }

  /** The events of a category that reached the analytics SDK, read from its log lines. */
  static List<JSONObject> analytics(String category) throws JSONException {
    List<JSONObject> found = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLogger")) {
      // Non-JSON lines under the AppLogger tag are skipped; matching lines are parsed a second
      // time to keep them.
      if (item.msg.startsWith("{") && new JSONObject(item.msg).getString("category").equals(category)) {
        found.add(new JSONObject(item.msg));
      }
    }
    return found;
  }

  @Test
  public void dashManifestPlaysToTheEndAndReportsToAnalytics() throws Exception {
    // The video chunk answers 404.
    server.serve("/a1.mp4", "audio chunk");
    DiskCache.instance.put("http://cdn.test/one", "k1");
    // The second entry goes straight into the map under a scheme-less key, bypassing put.
    DiskCache.instance.entries.put("cdn.test/two", "k2");
    video.setBufferingStartedListener(() -> events.add("bufferingStarted"));
    video.setBufferingFinishedListener(() -> events.add("bufferingFinished"));
    video.setPreparedListener(() -> events.add("prepared"));
    video.setCompletionListener(() -> events.add("completed"));
    prepare(mpd("mediaPresentationDuration=\"PT0.5S\"", "",
      set("video/mp4", rep("v", "bandwidth=\"500000\" width=\"640\" height=\"360\"", ""))
        + set("audio/mp4", audio("a1", 2, 44100) + audio("a2", 6, 48000))));
    waitFor(() -> events.contains("prepared"));
    // Slot 1 holds the audio track names, one per representation in manifest order.
    assertArrayEquals(new String[] {"a1 (2ch, 44100Hz)", "a2 (6ch, 48000Hz)"}, player.trackNames[1]);
    video.start();
    waitFor(() -> events.contains("completed"));
    // Both buffering events come before prepared, and nothing else is reported on the way to
    // completed.
    assertEquals(Arrays.asList("bufferingStarted", "bufferingFinished", "prepared", "completed"), events);

    List<String> states = new ArrayList<>();
    for (JSONObject event : analytics("stateChange")) {
      states.add(event.getString("newState"));
    }
    assertFalse(states.contains("STATE_IDLE") || states.contains("STATE_PREPARING"));
    // states was filled in the same order as the analytics list, so its index selects the matching
    // event.
    JSONObject ended = analytics("stateChange").get(states.lastIndexOf("STATE_ENDED"));
    // One of the two indexed chunks was counted as read.
    assertEquals("0.5", ended.getString("cachedPercentage"));
    // The failing video chunk is the first internal error, and its URL is carried in the event.
    assertEquals(server.url("/v.mp4"), analytics("internalError").get(0).getString("url"));
  }

  @Test
  public void loadCompletedReportsTheLoadDuration() throws Exception {
    // loadDurationMs 37 is the last argument; analytics must report it as downloadTime.
    player.onLoadCompleted(1, 11, 1, 1, null, 0, 500, SystemClock.elapsedRealtime(), 37);
    List<JSONObject> loads = analytics("loadCompleted");
    assertEquals(37, loads.get(loads.size() - 1).getLong("downloadTime"));
  }

  @Test
  public void manifestWithoutVideoOrAudioFailsTheBuild() throws Exception {
    prepare(mpd("", "", set("text/vtt", rep("t", "bandwidth=\"1000\"", ""))));
    // Waits for the first event only; the list must then hold exactly the build error.
    waitFor(() -> !events.isEmpty());
    assertEquals(Arrays.asList("error No video or audio adaptation sets"), events);
  }

  @Test
  public void directUtcTimingSetsTheClockOffset() throws Exception {
    server.serve("/a1.mp4", "audio chunk");
    long before = System.currentTimeMillis();
    DashSourcePreparer preparer = prepare(mpd("type=\"dynamic\" mediaPresentationDuration=\"PT0.5S\"",
      "<UTCTiming schemeIdUri=\"urn:mpeg:dash:utc:direct:2012\" value=\"2030-01-01T00:00:00Z\"/>",
      set("audio/mp4", audio("a1", 2, 44100))));
    waitFor(() -> player.rendererBuildingState == 3);
    long serverTime = 1893456000000L;
    // The offset is taken between before and the assertion, so it lies between serverTime minus
    // the later clock and serverTime minus before.
    assertTrue(preparer.utcOffset <= serverTime - before);
    assertTrue(preparer.utcOffset >= serverTime - System.currentTimeMillis());
  }

  @Test
  public void protectedVideoAtL3DropsHdFormats() throws Exception {
    server.serve("/sd.mp4", "sd chunk");
    server.serve("/hd.mp4", "hd chunk");
    // The HD format is the cheaper one, so the evaluator would start on it were it kept.
    prepare(mpd("mediaPresentationDuration=\"PT0.5S\"", "", set("video/mp4",
      "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"/>"
        + rep("hd", "bandwidth=\"100000\" width=\"1920\" height=\"1080\"", "")
        + rep("sd", "bandwidth=\"500000\" width=\"640\" height=\"360\"", ""))));
    // Once the SD chunk has been requested, the HD chunk must not have been requested at all.
    waitFor(() -> server.hits("/sd.mp4") > 0);
    assertEquals(0, server.hits("/hd.mp4"));
  }
}
