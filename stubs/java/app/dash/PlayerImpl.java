// Stand-in for the media engine's player: prepares renderers, moves the position with the clock.
package app.dash;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended. */
public class PlayerImpl {
  public interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(Exception e);
  }

  /** Listener calls arrive here. */
  public final Handler eventHandler = new Handler(Looper.getMainLooper());
  public final InternalPlayer internalPlayer = new InternalPlayer();
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  private final Runnable tick = this::tick;
  private int state = 1;
  private boolean playWhenReady;
  private long durationMs = -1;
  // The position at positionRealtimeMs; it moves with the clock while playing.
  private long positionMs;
  private long positionRealtimeMs;

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  /**
   * Renderers prepare one by one, and state goes from 3 straight to 4 because nothing buffers
   * here; the real player stays at 3 until its renderers have data.
   */
  public void prepare(TrackRenderer... renderers) {
    internalPlayer.handler.post(() -> {
      setState(2);
      long duration = -1;
      try {
        for (TrackRenderer renderer : renderers) {
          if (renderer != null) {
            renderer.prepare();
            duration = Math.max(duration, renderer.sampleSource.getDurationMs());
          }
        }
      } catch (Exception e) {
        report(listener -> listener.onPlayerError(e));
        setState(1);
        return;
      }
      synchronized (this) {
        durationMs = duration;
      }
      setState(3);
      setState(4);
    });
  }

  public synchronized void setPlayWhenReady(boolean playWhenReady) {
    if (this.playWhenReady != playWhenReady) {
      rebase();
      this.playWhenReady = playWhenReady;
      int state = this.state;
      report(listener -> listener.onPlayerStateChanged(playWhenReady, state));
      internalPlayer.handler.post(tick);
    }
  }

  public synchronized boolean getPlayWhenReady() {
    return playWhenReady;
  }

  public synchronized int getPlaybackState() {
    return state;
  }

  /** ms, -1 when unknown. */
  public synchronized long getDuration() {
    return durationMs;
  }

  public synchronized long getCurrentPosition() {
    long position = positionMs + (isPlaying() ? SystemClock.elapsedRealtime() - positionRealtimeMs : 0);
    return durationMs == -1 ? position : Math.min(position, durationMs);
  }

  /** Once prepared, re-buffers: 3 then 4. */
  public synchronized void seekTo(long positionMs) {
    this.positionMs = positionMs;
    positionRealtimeMs = SystemClock.elapsedRealtime();
    internalPlayer.handler.post(() -> {
      if (getPlaybackState() >= 3) {
        setState(3);
        setState(4);
      }
    });
  }

  public void sendMessage(TrackRenderer renderer, int messageType, Object message) {
    if (renderer != null) {
      internalPlayer.handler.post(() -> renderer.handleMessage(messageType, message));
    }
  }

  private boolean isPlaying() {
    return playWhenReady && state == 4;
  }

  private void rebase() {
    positionMs = getCurrentPosition();
    positionRealtimeMs = SystemClock.elapsedRealtime();
  }

  private synchronized void setState(int state) {
    if (this.state != state) {
      rebase();
      this.state = state;
      boolean playWhenReady = this.playWhenReady;
      report(listener -> listener.onPlayerStateChanged(playWhenReady, state));
      internalPlayer.handler.post(tick);
    }
  }

  private void report(Consumer<Listener> event) {
    eventHandler.post(() -> {
      for (Listener listener : listeners) {
        if (!internalPlayer.released) {
          event.accept(listener);
        }
      }
    });
  }

  // Polls on the playback thread while playing; reaching a known duration ends playback.
  private synchronized void tick() {
    internalPlayer.handler.removeCallbacks(tick);
    if (isPlaying() && durationMs != -1) {
      if (getCurrentPosition() < durationMs) {
        internalPlayer.handler.postDelayed(tick, 10);
      } else {
        setState(5);
      }
    }
  }
}
