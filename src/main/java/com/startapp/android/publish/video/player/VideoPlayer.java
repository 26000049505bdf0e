/*
 * Declares what a video player offers: a location to play, start, pause, replay, seek and mute
 * controls, duration and position queries, a readiness check and release. Each callback (prepared,
 * error, completion, buffering started and finished) has its own setter. Errors arrive as a
 * VideoError, which pairs an ErrorType with a message.
 */
package com.startapp.android.publish.video.player;

/**
 * A video player: a source location, playback controls and the listeners it reports to.
 */
public interface VideoPlayer {

    void setVideoLocation(String videoLocation);

    void setPreparedListener(PreparedListener listener);

    void setErrorListener(ErrorListener listener);

    void setCompletionListener(CompletionListener listener);

    void setBufferingStartedListener(BufferingStartedListener listener);

    void setBufferingFinishedListener(BufferingFinishedListener listener);

    void start();

    void pause();

    void replay();

    int getDuration();

    int getCurrentPosition();

    boolean isReady();

    void release();

    void seekTo(int timeMillis);

    void setMute(boolean mute);

    interface PreparedListener {
        void onPrepared();
    }

    interface ErrorListener {
        void onError(VideoError error);
    }

    interface CompletionListener {
        void onCompletion();
    }

    interface BufferingStartedListener {
        void onBufferingStarted();
    }

    interface BufferingFinishedListener {
        void onBufferingFinished();
    }

    enum ErrorType {
        /**
         * UNKNOWN is the only error type, so the message is what tells errors apart.
         */
        UNKNOWN
    }

    class VideoError {
        public final ErrorType type;
        public final String message;

        public VideoError(ErrorType type, String message) {
            this.type = type;
            this.message = message;
        }
    }
}
