// Stand-in for the media engine's playback thread, on which PlayerImpl prepares and polls.
package app.dash;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public final class InternalPlayer {
  public final HandlerThread playbackThread;
  final Handler handler;
  volatile boolean released;

  InternalPlayer() {
    playbackThread = new HandlerThread("PlayerImpl:Handler", Process.THREAD_PRIORITY_AUDIO);
    playbackThread.start();
    handler = new Handler(playbackThread.getLooper());
  }

  /** Stops the playback thread; nothing is reported afterwards. */
  public void release() {
    released = true;
    playbackThread.quit();
  }
}
