/*
 * Resolves a channel link into a playable stream and hands it to whichever screen owns the
 * launcher. Pages are fetched synchronously through fetchDocument; then the first source src
 * attribute (rivne1 links), the page's whole body text, or a YouTube video ID taken from page
 * markup or ytInitialData JSON decides the stream. The URL reaches FullscreenActivity through the
 * shared AppConfig.streamUrl plus a "playVideo" broadcast, or PlaybackActivity directly through
 * PlaybackFragment.instance; failures broadcast "showProblemInfo". loadRivneInBackground and
 * loadStreamInBackground move work off the calling thread, while findYoutubeLink runs on its
 * caller's thread.
 */
package app.stream;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.github.kiulian.downloader.YoutubeDownloader;
import com.github.kiulian.downloader.downloader.YoutubeCallback;
import com.github.kiulian.downloader.downloader.request.RequestVideoInfo;
import com.github.kiulian.downloader.model.videos.VideoInfo;
import com.talmetro.uatv.FullscreenActivity;
import com.talmetro.uatv.View.TV.PlaybackActivity;
import com.talmetro.uatv.View.TV.PlaybackFragment;

import catalog.AppConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamLauncher {

    /**
     * Used both to pick the playback route by its type and to send every broadcast.
     */
    private final Activity activity;

    public StreamLauncher(Activity activity) {
        this.activity = activity;
    }

    // Loads the page on a separate thread and waits for it to finish
    private Document fetchDocument(String url) {
        // A one-element array lets the anonymous thread hand back its result; it stays null when
        // the request or the parse throws.
        final Document[] document = {null};

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Lollipop and newer use OkHttp with no timeout set here; older versions use
                    // Jsoup with a 7000 ms timeout and a browser user agent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .get()
                                .build();
                        Response response = client.newCall(request).execute();
                        // The body is parsed whatever the status code, so an error page still
                        // yields a non-null document.
                        document[0] = Jsoup.parse(response.body().string());
                    } else {
                        document[0] = Jsoup.connect(url).timeout(7000).userAgent("Mozilla/5.0").get();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();

        try {
            // Joining blocks the caller for the whole request, which is why the public loaders
            // wrap work in AsyncTask.
            thread.join();
        } catch (InterruptedException e) {
            // An interrupted wait returns whatever document[0] holds, possibly null while the
            // thread is still running.
            e.printStackTrace();
        }

        return document[0];
    }

    /**
     * Plays the first HTML source element of a rivne1 page; failures become a problem report.
     */
    private void loadRivneStream(String url) {
        try {
            Document document = fetchDocument(url);
            if (document != null) {
                // A loaded page whose URL lacks rivne1 triggers neither playback nor a problem
                // report.
                if (url.contains("rivne1")) {
                    String stream = document.toString().split("source src=\"")[1].split("\"")[0];
                    // Stored before the m3u8 check, so a rejected URL still replaces the previous
                    // shared value.
                    AppConfig.streamUrl = stream;

                    if (stream.contains(".m3u8")) {
                        // Activities of any other type get neither playback nor a report.
                        if (activity instanceof FullscreenActivity) {
                            Intent intent = new Intent("playVideo");
                            activity.sendBroadcast(intent);
                        } else if (activity instanceof PlaybackActivity) {
                            PlaybackFragment.instance.playOnMainThread(stream);
                        }
                    } else {
                        reportProblem();
                    }
                }
            } else {
                reportProblem();
            }
        } catch (Exception e) {
            reportProblem();
            e.printStackTrace();
        }

    }

    /**
     * Expects a page whose entire visible text is the stream URL.
     */
    private void loadStreamFromPage(String url) {
        try {
            Document document = fetchDocument(url);
            if (document != null) {
                String stream = document.body().text();
                AppConfig.streamUrl = stream;

                if (stream.contains(".m3u8")) {
                    if (activity instanceof FullscreenActivity) {
                        Intent intent = new Intent("playVideo");
                        activity.sendBroadcast(intent);
                    } else if (activity instanceof PlaybackActivity) {
                        PlaybackFragment.instance.playOnMainThread(AppConfig.streamUrl);
                    }
                } else {
                    reportProblem();
                }
            } else {
                reportProblem();
            }
        } catch (Exception e) {
            reportProblem();
            e.printStackTrace();
        }
    }

    /**
     * Only FullscreenActivity can show a web view; for PlaybackActivity this becomes a problem
     * report.
     */
    private void openInWebView(String url) {
        if (activity instanceof FullscreenActivity) {
            Intent intent = new Intent("playInWebView");
            intent.putExtra("videoUrl", url);
            activity.sendBroadcast(intent);
        } else if (activity instanceof PlaybackActivity) {
            reportProblem();
        }
    }

    /**
     * Plays a YouTube live stream natively when the library reports a live HLS URL, otherwise
     * falls back to the web view; an empty link is reported as a problem.
     */
    private void playYoutubeVideo(String url) {
        if (url != null && !url.isEmpty()) {
            String result = "";
            String videoId = "";
            if (url.contains("watch?v=")) {
                videoId = url.split("v=")[1];
            }

            try {
                YoutubeDownloader downloader = new YoutubeDownloader();
                RequestVideoInfo requestVideoInfo = new RequestVideoInfo(videoId)
                        .callback(new YoutubeCallback<VideoInfo>() {
                            @Override
                            public void onFinished(VideoInfo videoInfo) {}

                            @Override
                            public void onError(Throwable throwable) {
                                System.out.println("Error: " + throwable.getMessage());
                            }
                        })
                        .async();
                VideoInfo video = downloader.getVideoInfo(requestVideoInfo).data();
                // Non-live videos leave result empty, so they go to openInWebView.
                if (video.details().isLive()) {
                    result = video.details().liveUrl();
                }

                // A suffix test here, unlike the contains checks in the page loaders.
                if (result.endsWith("m3u8")) {
                    if (activity instanceof FullscreenActivity) {
                        Intent intent = new Intent("playVideo");
                        // Shared URL is set only on the broadcast route; PlaybackActivity receives
                        // the URL directly.
                        AppConfig.streamUrl = result;
                        activity.sendBroadcast(intent);
                    } else if (activity instanceof PlaybackActivity) {
                        PlaybackFragment.instance.playOnMainThread(result);
                    }
                } else {
                    openInWebView(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportProblem();
            }
        } else {
            reportProblem();
        }
    }

    /**
     * Every problem is reported as the same "showProblemInfo" broadcast, with no extras.
     */
    private void reportProblem() {
        Intent intent = new Intent("showProblemInfo");
        activity.sendBroadcast(intent);
    }

    public void loadRivneInBackground(String link) {
        // AsyncTask.execute(Runnable) uses the serial executor, so queued loads from both
        // background methods run one at a time.
        AsyncTask.execute(() -> this.loadRivneStream(link));
    }

    /**
     * Picks the first matching link form: a watch URL is used as is; links ending in live,
     * featured or streams are scraped for the live badge; link===title searches a channel's
     * featured items; search_query links search results. The found link, or an empty one, goes to
     * playYoutubeVideo, which reports empty links.
     */
    public void findYoutubeLink(String channelLink) {
        String videoLink = "";

        if (channelLink.contains("youtube.com/watch")) {
            videoLink = channelLink;
        } else if (channelLink.endsWith("live") || channelLink.endsWith("featured") || channelLink.endsWith("streams")) {
            try {
                Document document = fetchDocument(channelLink);
                if (document != null) {
                    try {
                        // Takes the markup between the first "iconType":"LIVE" and the next
                        // "action", then the addedVideoId value inside it; a page without the live
                        // badge throws here and is only logged, leaving videoLink empty.
                        String contents = document.toString().split("\"iconType\":\"LIVE\"")[1].trim().split("\"action\"")[0];
                        String videoId = contents.split("\"addedVideoId\":\"")[1].split("\"")[0];

                        if (videoId != null && !videoId.isEmpty()) {
                            videoLink = "https://www.youtube.com/watch?v=" + videoId;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    reportProblem();
                }
            } catch (Exception e) {
                reportProblem();
                e.printStackTrace();
            }
        } else if (channelLink.contains("===")) {
            String link = channelLink.split("===")[0];
            String title = channelLink.split("===")[1];

            try {
                Document document = fetchDocument(link);
                if (document != null) {
                    // The JSON runs from after "ytInitialData = " to the first ";</script>".
                    String json = document.toString().split("ytInitialData = ")[1].trim().split(";</script>")[0];
                    if (json != null && !json.isEmpty()) {
                        JSONObject obj = new JSONObject(json);
                        JSONObject contents = obj.getJSONObject("contents");
                        JSONArray videoContents = null;

                        // Any missing key on this path leaves videoContents null, which is
                        // reported below.
                        try { videoContents = contents.getJSONObject("twoColumnBrowseResultsRenderer").getJSONArray("tabs").getJSONObject(0).getJSONObject("tabRenderer").getJSONObject("content").getJSONObject("sectionListRenderer").getJSONArray("contents").getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents").getJSONObject(0).getJSONObject("channelFeaturedContentRenderer").getJSONArray("items"); } catch (Exception e) { e.printStackTrace(); }

                        if (videoContents != null && videoContents.length() > 0) {
                            for (int i = 0; i < videoContents.length(); i++) {
                                JSONObject video = null;

                                // Items without a videoRenderer stay null and are skipped.
                                try { video = videoContents.getJSONObject(i).getJSONObject("videoRenderer"); } catch (Exception e) { e.printStackTrace(); }

                                if (video != null) {
                                    String videoId = video.getString("videoId").trim();
                                    String videoTitle = video.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text").trim();

                                    // Case-insensitive substring match on the first title run, and
                                    // "*" accepts the first video; the first hit wins.
                                    if (videoTitle.toLowerCase().contains(title.toLowerCase()) || title.equals("*")) {
                                        videoLink = "https://www.youtube.com/watch?v=" + videoId;
                                        break;
                                    }
                                }
                            }
                        } else {
                            reportProblem();
                        }
                    } else {
                        reportProblem();
                    }
                } else {
                    reportProblem();
                }
            } catch (Exception e) {
                reportProblem();
                e.printStackTrace();
            }
        } else if (channelLink.contains("search_query")) {
            // Everything after search_query= is taken without URL decoding, so 5+kanal is matched
            // literally including the plus sign.
            String searchName = channelLink.split("search_query=")[1];

            try {
                Document document = fetchDocument(channelLink);
                // A null document is not reported here; the empty videoLink makes playYoutubeVideo
                // report it.
                if (document != null) {
                    String json = document.toString().split("ytInitialData = ")[1].trim().split(";</script>")[0];

                    if (json != null && !json.isEmpty()) {
                        JSONObject root = new JSONObject(json);
                        JSONObject contents = root.getJSONObject("contents");
                        JSONObject primaryContents = contents.getJSONObject("twoColumnSearchResultsRenderer").getJSONObject("primaryContents");
                        JSONArray videoContents = primaryContents.getJSONObject("sectionListRenderer").getJSONArray("contents").getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents");

                        if (videoContents.length() > 0) {
                            for (int i = 0; i < videoContents.length(); i++) {
                                JSONObject obj = videoContents.getJSONObject(i);
                                if (obj.has("videoRenderer")) {
                                    JSONObject video = obj.getJSONObject("videoRenderer");
                                    String videoId = video.getString("videoId").trim();
                                    String videoTitle = video.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text").trim();
                                    if (videoTitle != null && !videoTitle.isEmpty()) {
                                        videoTitle = videoTitle.toLowerCase();
                                    }

                                    // A title must contain the search term and also one of these
                                    // live markers, in Ukrainian, Russian or English.
                                    if (videoTitle != null && videoTitle.contains(searchName.toLowerCase()) && (videoTitle.contains("наживо") || videoTitle.contains("online") || videoTitle.contains("трансляция") || videoTitle.contains("прямий ефір") || videoTitle.contains("прямой эфир") ||
                                            videoTitle.contains("24/7") || videoTitle.contains("12 канал") || videoTitle.contains("live") || videoTitle.contains("онлайн"))) {
                                        videoLink = "https://www.youtube.com/watch?v=" + videoId;
                                        break;
                                    }
                                }
                            }
                        } else {
                            reportProblem();
                        }
                    } else {
                        reportProblem();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportProblem();
            }
        }

        // Runs for every branch, including failed lookups and links matching no form, which arrive
        // empty.
        playYoutubeVideo(videoLink);
    }

    public void loadStreamInBackground(String url) {
        // Shares the serial executor with loadRivneInBackground.
        AsyncTask.execute(() -> this.loadStreamFromPage(url));
    }



}
