/*
 * Stores the video location and the five callback listeners, so subclasses only have to implement
 * playback. Each setter overwrites a single stored value, so setting a listener replaces the
 * previous one and passing null clears it. Subclasses read these public fields directly and must
 * check for null before calling a listener.
 */
package com.startapp.android.publish.video.player;

public abstract class AbstractVideoPlayer implements VideoPlayer {

    public String videoLocation;
    public PreparedListener preparedListener;
    public ErrorListener errorListener;
    public CompletionListener completionListener;
    public BufferingStartedListener bufferingStartedListener;
    public BufferingFinishedListener bufferingFinishedListener;

    @Override
    public void setVideoLocation(String videoLocation) {
        this.videoLocation = videoLocation;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setBufferingStartedListener(BufferingStartedListener listener) {
        this.bufferingStartedListener = listener;
    }

    @Override
    public void setBufferingFinishedListener(BufferingFinishedListener listener) {
        this.bufferingFinishedListener = listener;
    }
}
