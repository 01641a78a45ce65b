// Stand-in for com.github.kiulian's video details.
package com.github.kiulian.downloader.model.videos;

/**
 * Holds only the live flag and live HLS address, unlike the library's fuller video details.
 */
public class VideoDetails {

    private final boolean live;
    private final String liveUrl;

    public VideoDetails(boolean live, String liveUrl) {
        this.live = live;
        this.liveUrl = liveUrl;
    }

    public boolean isLive() {
        return live;
    }

    public String liveUrl() {
        return liveUrl;
    }
}
