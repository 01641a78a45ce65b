// Stand-in for com.github.kiulian's video info.
package com.github.kiulian.downloader.model.videos;

/**
 * Wraps only the details, without the library's formats and subtitles.
 */
public class VideoInfo {

    private final VideoDetails details;

    public VideoInfo(VideoDetails details) {
        this.details = details;
    }

    public VideoDetails details() {
        return details;
    }
}
