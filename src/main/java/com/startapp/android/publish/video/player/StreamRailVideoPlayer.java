/*
 * Adapts a DemoPlayer engine to the VideoPlayer interface. Playback commands are forwarded to the
 * engine, and the engine's state changes arrive through logStateChanged. There, the previous state
 * in lastState decides which buffering, prepared and completion listeners fire. release tears down
 * the engine and shared static resources, then nulls player.
 */
package com.startapp.android.publish.video.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import android.view.SurfaceView;

import app.dash.PlayerImpl;
import app.dash.player.DemoPlayer;
import app.preload.task.DiskCache;

import com.startapp.android.publish.util.SdkLogger;

/**
 * StreamRail Video Player Wrapper
 */

public class StreamRailVideoPlayer extends AbstractVideoPlayer implements DemoPlayer.Listener {

    private final static String TAG = "StreamRailVideoPlayer";

    public DemoPlayer player;
    /**
     * Seeded with -100 so it matches no state case, and the first transition never counts as
     * leaving READY or BUFFERING. It is overwritten on every state callback.
     */
    public int lastState = -100;

    /**
     * Binds the engine to the container's surface and registers this object once for callbacks,
     * since addIfAbsent skips duplicates. playWhenReady is left false, so the first READY state is
     * reported as prepared.
     */
    public StreamRailVideoPlayer(Context context, SurfaceView surfaceContainer) {
        SdkLogger.log(TAG, Log.INFO, "Ctor");
        player = new DemoPlayer(context, "STREAMRAIL_APP_ID");
        // Render into the surface of the given container
        player.surface = surfaceContainer.getHolder().getSurface();
        player.pushSurface(false);
        player.listeners.addIfAbsent(this);
        player.player.setPlayWhenReady(false);
    }

    /**
     * An ENDED state reached while playWhenReady is false does not report completion.
     */
    private void dispatchCompletion(boolean playWhenReady) {
        if (playWhenReady && completionListener != null) {
            SdkLogger.log(TAG, Log.DEBUG, "Dispatching onCompletion");
            completionListener.onCompletion();
        }
    }

    /**
     * Every engine failure maps to ErrorType.UNKNOWN carrying the exception message. The message
     * is logged even when no listener is set.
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
     * Mirrors completion: READY reports prepared only while playWhenReady is false, as after
     * construction, and not on READY states reached during playback.
     */
    private void dispatchPrepared(boolean playWhenReady) {
        if (!playWhenReady && preparedListener != null) {
            SdkLogger.log(TAG, Log.DEBUG, "Dispatching onPrepared");
            preparedListener.onPrepared();
        }
    }

    @Override
    public void start() {
        SdkLogger.log(TAG, Log.INFO, "start");
        player.play();
    }

    @Override
    public void pause() {
        SdkLogger.log(TAG, Log.INFO, "pause");
        player.pause();
    }

    @Override
    public void replay() {
        SdkLogger.log(TAG, Log.INFO, "replay");
        player.replay();
    }

    @Override
    public int getDuration() {
        return (int)player.player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int)player.player.getCurrentPosition();
    }

    @Override
    public boolean isReady() {
        // Also returns false after release, which sets player to null.
        if (player == null) {
            return false;
        }
        int state = player.getPlaybackState();
        // 4 = READY, 5 = ENDED
        return state == 4 || state == 5;
    }

    @Override
    public void release() {
        SdkLogger.log(TAG, Log.INFO, "release");
        // player is set to null at the end, so a second call does nothing.
        if (player != null) {
            // The pending URL check and renderer build are cancelled before the engine is
            // released.
            if (player.urlCheckTask != null) {
                player.urlCheckTask.cancel(true);
                player.urlCheckTask = null;
            }
            if (player.builderCallback != null) {
                player.builderCallback.cancel();
                player.builderCallback = null;
            }
            player.rendererBuildingState = 1;
            player.surface = null;
            PlayerImpl engine = player.player;
            engine.internalPlayer.release();
            // A null token removes every queued callback and message, so no further state
            // callbacks reach this object.
            engine.eventHandler.removeCallbacksAndMessages(null);
            // Shared static resources are torn down here. Any exception is swallowed, so player is
            // still nulled below.
            try {
                player.eventLogger.logEnd();
                DiskCache.instance.release();
                DemoPlayer.preloadExecutor.shutdown();
                DemoPlayer.preloadExecutor = null;
            } catch (Exception e) {
                // Cleanup failures are ignored
            }
            player = null;
        }
    }

    @Override
    public void seekTo(int timeMillis) {
        SdkLogger.log(TAG, Log.INFO, "seekTo(" + timeMillis + ")");
        player.player.seekTo(timeMillis);
    }

    @Override
    public void setMute(boolean mute) {
        SdkLogger.log(TAG, Log.INFO, "setMute(" + mute + ")");
        // Message 1 to the audio renderer carries the volume
        if (mute) {
            // 0f silences audio and 1f restores full volume; no other level is used.
            player.player.sendMessage(player.audioRenderer, 1, Float.valueOf(0f));
        } else {
            player.player.sendMessage(player.audioRenderer, 1, Float.valueOf(1f));
        }
    }

    @Override
    public void setVideoLocation(String sourceURL) {
        SdkLogger.log(TAG, Log.INFO, "setVideoLocation(" + sourceURL + ")");
        // Stores the URL in the base class, then parses it and passes it to the engine as the
        // source.
        super.setVideoLocation(sourceURL);
        player.setSource(Uri.parse(sourceURL));
    }

    @Override
    public void logVideoSizeChanged(int width, int height, float pixelRatio) {
        // Ignore
    }

    @Override
    public void logPlayerFailed(Exception e) {
        // Engine failures are forwarded to the error listener.
        dispatchError(e);
    }

    @Override
    public void logStateChanged(boolean playWhenReady, int state) {
        String stateName = "";
        // Example: a normal load goes 2 then 4, giving buffering started, then buffering finished
        // because lastState is 2, then prepared if playWhenReady is false. A stall during playback
        // goes 4, 3, 4, giving another started and finished pair. Unlisted states fire nothing and
        // leave stateName empty.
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
                // Going from 2 to 3 fires no second start, because started was already sent on
                // entering 2.
                if (lastState == 4) {
                    dispatchBufferingStarted();
                }
                stateName = "BUFFERING";
                break;
            case 4:
                if (lastState == 3 || lastState == 2) {
                    dispatchBufferingFinished();
                }
                dispatchPrepared(playWhenReady);
                stateName = "READY";
                break;
            case 5:
                // ENDED reached straight from BUFFERING closes the open buffering span before
                // completion is reported.
                if (lastState == 3) {
                    dispatchBufferingFinished();
                }
                dispatchCompletion(playWhenReady);
                stateName = "ENDED";
                break;
        }
        SdkLogger.log(TAG, Log.DEBUG, "Current state="+state+"("+stateName+"), playWhenReady="+playWhenReady);
        // Recorded after dispatching, so the cases above compare against the previous state.
        lastState = state;
    }

    /**
     * Does nothing.
     */
    public void c() {
        // Ignore
    }
}
