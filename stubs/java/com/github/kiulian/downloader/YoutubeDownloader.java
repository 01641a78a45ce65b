// Stand-in for com.github.kiulian's YouTube downloader, which no registry serves: it fetches the
// video's page from the base address in the "youtube.base" setting (the real site by default)
// and reads from it whether the video is live and its HLS address.
package com.github.kiulian.downloader;

import com.github.kiulian.downloader.downloader.request.RequestVideoInfo;
import com.github.kiulian.downloader.downloader.response.Response;
import com.github.kiulian.downloader.model.videos.VideoDetails;
import com.github.kiulian.downloader.model.videos.VideoInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class YoutubeDownloader {

    private static final Pattern LIVE = Pattern.compile("\"isLive\"\\s*:\\s*true");
    private static final Pattern HLS = Pattern.compile("\"hlsManifestUrl\"\\s*:\\s*\"([^\"]+)\"");

    public Response<VideoInfo> getVideoInfo(RequestVideoInfo request) {
        String base = System.getProperty("youtube.base", "https://www.youtube.com");
        Request get = new Request.Builder().url(base + "/watch?v=" + request.getVideoId()).build();
        try (okhttp3.Response page = new OkHttpClient().newCall(get).execute()) {
            if (!page.isSuccessful()) {
                throw new IllegalStateException("Video page answered " + page.code());
            }
            String html = page.body().string();
            Matcher hls = HLS.matcher(html);
            VideoInfo info = new VideoInfo(new VideoDetails(LIVE.matcher(html).find(),
                    hls.find() ? hls.group(1).replace("\\u0026", "&") : null));
            if (request.getCallback() != null) {
                request.getCallback().onFinished(info);
            }
            return new Response<>(info, null);
        } catch (Exception e) {
            if (request.getCallback() != null) {
                request.getCallback().onError(e);
            }
            return new Response<>(null, e);
        }
    }
}
