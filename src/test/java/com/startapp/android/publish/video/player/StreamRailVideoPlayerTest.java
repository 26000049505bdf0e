/*
 * Checks that StreamRailVideoPlayer prepares a progressive URL served by LocalServer only after
 * the file was requested. It then checks that the player is ready after start, and that after
 * release it is no longer ready and the engine's playback thread has stopped.
 */
package com.startapp.android.publish.video.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.testing.MainLooper.waitFor;

import android.content.Context;
import android.view.SurfaceView;

import app.dash.PlayerImpl;
import app.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StreamRailVideoPlayerTest {

  @Test
  public void progressiveUrlIsPreparedStartedAndReleased() throws Exception {
    ShadowLog.stream = System.out;
    try (LocalServer server = new LocalServer()) {
      // The CDN check asks a host that doesn't resolve here, so the URL itself is played.
      String url = server.serve("/clip.mp4", "progressive bytes");
      Context context = RuntimeEnvironment.getApplication();
      StreamRailVideoPlayer videoPlayer = new StreamRailVideoPlayer(context, new SurfaceView(context));
      // A one-element array lets the lambda set the flag.
      boolean[] prepared = {false};
      videoPlayer.setPreparedListener(() -> prepared[0] = true);
      videoPlayer.setVideoLocation(url);
      // waitFor runs the paused main looper, where engine events are delivered, until the flag is
      // set.
      waitFor(() -> prepared[0]);
      assertTrue(server.hits("/clip.mp4") > 0);
      videoPlayer.start();
      assertTrue(videoPlayer.isReady());

      PlayerImpl engine = videoPlayer.player.player;
      videoPlayer.release();
      assertFalse(videoPlayer.isReady());
      // The timed join keeps a thread that never quits from hanging the test, and the next line
      // then fails.
      engine.internalPlayer.playbackThread.join(5000);
      assertFalse(engine.internalPlayer.playbackThread.isAlive());
    }
  }
}
