// Stand-in for com.github.kiulian's video info request.
package com.github.kiulian.downloader.downloader.request;

import com.github.kiulian.downloader.downloader.YoutubeCallback;
import com.github.kiulian.downloader.model.videos.VideoInfo;

public class RequestVideoInfo {

    private final String videoId;
    private YoutubeCallback<VideoInfo> callback;

    public RequestVideoInfo(String videoId) {
        this.videoId = videoId;
    }

    public RequestVideoInfo callback(YoutubeCallback<VideoInfo> callback) {
        this.callback = callback;
        return this;
    }

    /** The stand-in loads on the caller's thread; data() then has the result at once. */
    public RequestVideoInfo async() {
        return this;
    }

    public String getVideoId() {
        return videoId;
    }

    public YoutubeCallback<VideoInfo> getCallback() {
        return callback;
    }
}
