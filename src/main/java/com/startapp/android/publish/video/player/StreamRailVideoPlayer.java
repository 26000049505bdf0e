package com.startapp.android.publish.video.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import c.a.a.a.d0;
import c.a.a.a.l0;

import app.dash.player.d_2;

import com.startapp.android.publish.util.SdkLogger;

/**
 * StreamRail Video Player Wrapper
 */

public class StreamRailVideoPlayer extends AbstractVideoPlayer implements d_2.e_2 {

    private final static String TAG = "StreamRailVideoPlayer";

    public d_2 player;
    /**
     * The starting value matches no player state, so the first state callback never counts as
     * leaving BUFFERING or READY.
     */
    public int lastState = -100;

    public StreamRailVideoPlayer(Context context, l0 surfaceContainer) {
        SdkLogger.log(TAG, Log.INFO, "Ctor");
        player = new d_2(context, "STREAMRAIL_APP_ID");
        // Render into the surface of the given container
        player.n = surfaceContainer.getHolder().getSurface();
        player.a(false);
        // Registers this wrapper for the state and error callbacks below, at most once.
        player.g_2.addIfAbsent(this);
        ((d0) player.e).a(false);
    }

    /**
     * Completion is reported only when the ended state arrives with playWhenReady set.
     */
    private void dispatchCompletion(boolean ready) {
        if (ready && completionListener != null) {
            SdkLogger.log(TAG, Log.DEBUG, "Dispatching onCompletion");
            completionListener.onCompletion();
        }
    }

    /**
     * Every player exception becomes an UNKNOWN error carrying the cause's message. With no
     * listener set, it is only logged.
     */
    private void dispatchError(Exception cause) {
        SdkLogger.log(TAG, Log.ERROR, new StringBuilder("onError(").append(cause.getMessage()).append(")").toString());
        if (errorListener != null) {
            SdkLogger.log(TAG, Log.DEBUG, "Dispatching onError");
            errorListener.onError(new VideoPlayer.VideoError(VideoPlayer.ErrorType.UNKNOWN, cause.getMessage()));
        }
    }

    private void dispatchBufferingStarted() {
        if (bufferingStartedListener != null) {
            SdkLogger.log(TAG, Log.DEBUG, "Dispatching onBufferingStarted");
            bufferingStartedListener.onBufferingStarted();
        }
    }

    private void dispatchBufferingFinished() {
        if (bufferingFinishedListener != null) {
            SdkLogger.log(TAG, Log.DEBUG, "Dispatching onBufferingFinished");
            bufferingFinishedListener.onBufferingFinished();
        }
    }

    /**
     * Prepared is reported only when the ready state arrives with playWhenReady clear.
     */
    private void dispatchPrepared(boolean ready) {
        if (!ready && preparedListener != null) {
            SdkLogger.log(TAG, Log.DEBUG, "Dispatching onPrepared");
            preparedListener.onPrepared();
        }
    }

    @Override
    public void start() {
        SdkLogger.log(TAG, Log.INFO, "start");
        player.d();
    }

    @Override
    public void pause() {
        SdkLogger.log(TAG, Log.INFO, "pause");
        player.e();
    }

    @Override
    public void replay() {
        SdkLogger.log(TAG, Log.INFO, "replay");
        player.f();
    }

    @Override
    public int getDuration() {
        // Narrowed from long to int, so values over 2,147,483,647 ms (about 24.8 days) would wrap.
        return (int)((d0) player.e).b();
    }

    @Override
    public int getCurrentPosition() {
        return (int)((d0) player.e).a();
    }

    @Override
    public boolean isReady() {
        // release() clears player, so this returns false afterwards instead of throwing.
        if (player == null) {
            return false;
        }
        int state = player.c();
        // 4 = READY, 5 = ENDED
        return state == 4 || state == 5;
    }

    @Override
    public void release() {
        SdkLogger.log(TAG, Log.INFO, "release");
        // A second call does nothing because player is already null.
        if (player != null) {
            if (player.v != null) {
                player.v.b();
                player.v = null;
            }
            if (player.o != null) {
                player.o.a();
                player.o = null;
            }
            player.j = 1;
            player.n = null;
            d0 engine = (d0) player.e;
            engine.b.a();
            engine.a.removeCallbacksAndMessages(null);
            // A failure here skips the remaining shutdown steps, but player is still cleared
            // below.
            try {
                player.w.a();
                c.a.a.a.j.a.g.d.d();
                d_2.y.shutdown();
                d_2.y = null;
            } catch (Exception e) {
                // Cleanup failures are ignored
            }
            player = null;
        }
    }

    @Override
    public void seekTo2(int timeMillis) {
        SdkLogger.log(TAG, Log.INFO, "seekTo(" + timeMillis + ")");
        ((d0) player.e).a(timeMillis);
    }

    @Override
    public void setMute2(boolean mute) {
        SdkLogger.log(TAG, Log.INFO, "setMute(" + mute + ")");
        // Message 1 to the audio renderer carries the volume
        if (mute) {
            ((d0) player.e).a(player.q, 1, Float.valueOf(0f));
        } else {
            ((d0) player.e).a(player.q, 1, Float.valueOf(1f));
        }
    }

    @Override
    public void setVideoLocation2(String sourceURL) {
        SdkLogger.log(TAG, Log.INFO, "setVideoLocation(" + sourceURL + ")");
        super.setVideoLocation2(sourceURL);
        // videoLocation is stored before the source reaches the player, so it is set even if
        // loading throws.
        player.a(Uri.parse(sourceURL));
    }

    @Override
    public void a(int width, int height, float pixelRatio) {
        // Ignore
    }

    @Override
    public void a(Exception e) {
        dispatchError(e);
    }

    /**
     * Buffering start fires on PREPARING and on READY to BUFFERING. Buffering end fires on
     * PREPARING or BUFFERING to READY, and on BUFFERING to ENDED.
     */
    @Override
    public void a(boolean ready, int state) {
        String stateName = "";
        switch(state) {
            case 1:
                stateName = "IDLE";
                // Not exposed
                break;
            case 2:
                dispatchBufferingStarted();
                stateName = "PREPARING";
                break;
            case 3:
                if (lastState == 4) {
                    dispatchBufferingStarted();
                }
                stateName = "BUFFERING";
                break;
            case 4:
                if (lastState == 3 || lastState == 2) {
                    dispatchBufferingFinished();
                }
                dispatchPrepared(ready);
                stateName = "READY";
                break;
            case 5:
                if (lastState == 3) {
                    dispatchBufferingFinished();
                }
                dispatchCompletion(ready);
                stateName = "ENDED";
                break;
        }
        SdkLogger.log(TAG, Log.DEBUG, "Current state="+state+"("+stateName+"), playWhenReady="+ready);
        // Updated only after dispatch, so the checks above compare against the previous state.
        lastState = state;
    }

    @Override
    public void c() {
        // Ignore
    }
}
