// Stand-in for com.github.kiulian's downloader callback.
package com.github.kiulian.downloader.downloader;

public interface YoutubeCallback<T> {
    void onFinished(T data);

    void onError(Throwable throwable);
}
