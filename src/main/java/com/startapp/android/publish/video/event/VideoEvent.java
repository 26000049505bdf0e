/*
 * Holds a tag and a list of URLs as a plain value object. toString calls fullUrls.toString()
 * directly, so it throws NullPointerException when fullUrls is null.
 */
package com.startapp.android.publish.video.event;

import java.util.List;

public class VideoEvent {

    public String tag;

    public List<String> fullUrls;

    public VideoEvent(List<String> fullUrls, String tag) {
        this.fullUrls = fullUrls;
        this.tag = tag;
    }

    public List<String> getFullUrls() {
        return fullUrls;
    }

    @Override
    public String toString() {
        return new StringBuilder("[VideoEvent: ")
            .append("tag=").append(tag)
            .append(", fullUrls=").append(fullUrls.toString())
            .append("]")
            .toString();
    }
}
