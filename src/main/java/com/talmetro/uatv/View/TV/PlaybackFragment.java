/*
 * Leanback video fragment that plays one channel read from its host activity's intent.
 * startPlayback routes by URL text: URLs with youtube, or with rivne1 but no m3u8, go to
 * StreamLauncher, and the rest go to playOnMainThread, which posts loadAndPlay to the main thread.
 * loadAndPlay builds an ExoPlayer, with extra HTTP settings for some URLs, and binds it to
 * leanback transport controls. On API 23 and below playback starts in onResume and the player is
 * released in onPause; above that, onStart and onStop do it. The static instance field points at
 * the fragment created last.
 */
package com.talmetro.uatv.View.TV;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.app.VideoSupportFragmentGlueHost;
import androidx.leanback.media.PlaybackTransportControlGlue;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.Map;

import catalog.Channel;

import app.stream.StreamLauncher;

public class PlaybackFragment extends VideoSupportFragment {

    /**
     * Host activity captured in onCreate and used to build players.
     */
    private Activity activity;
    private ExoPlayer exoPlayer;
    private StreamLauncher sourceResolver;
    /**
     * Non-null only after loadAndPlay got this far; releasePlayer takes it as the sign that a
     * player exists.
     */
    private PlaybackTransportControlGlue<LeanbackPlayerAdapter> playerGlue;
    private String streamUrl;
    private String referer;
    private String channelName;
    private LeanbackPlayerAdapter playerAdapter;
    private DataSource.Factory httpDataSourceFactory;
    /**
     * Set in onCreate to the latest fragment; being public and static, it can be reached from
     * other classes.
     */
    public static PlaybackFragment instance =null;



    private void startPlayback() {
        // Plain substring tests in order: a URL containing youtube takes the first branch even if
        // it also contains rivne1.
        if (streamUrl.contains("youtube")) {
            // AsyncTask.execute runs findYoutubeLink on a background executor, off the main
            // thread.
            AsyncTask.execute(this::playYoutube);
        } else if (streamUrl.contains("rivne1") && !streamUrl.contains("m3u8")) {
            sourceResolver.loadRivneInBackground(streamUrl);
        } else {
            // All other URLs, including rivne1 ones that contain m3u8, are played as they are.
            playOnMainThread(streamUrl);
        }
    }

    private void playYoutube() {
        sourceResolver.findYoutubeLink(streamUrl);
    }

    private void loadAndPlay(String videoUrl) {
        try {
            ExoPlayer.Builder playerBuilder;

            // Substring tests pick the source factory: cosmonova sends the channel's referer as a
            // Referer header with a fixed user agent, kratu/chunks.m3u8 uses an HLS source with
            // that user agent, and anything else uses the default builder.
            if (videoUrl.contains("cosmonova")) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", referer);

                httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setUserAgent("Mozilla/5.0")
                        .setDefaultRequestProperties(headers);

                DefaultMediaSourceFactory referrerFactory = new DefaultMediaSourceFactory(httpDataSourceFactory);

                playerBuilder = new ExoPlayer.Builder(activity)
                        .setMediaSourceFactory(referrerFactory);

            }
            else if (videoUrl.contains("kratu/chunks.m3u8")) {
                httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setUserAgent("Mozilla/5.0");
                HlsMediaSource.Factory hlsMediaSource = new HlsMediaSource.Factory(httpDataSourceFactory);

                playerBuilder = new ExoPlayer.Builder(activity)
                        .setMediaSourceFactory(hlsMediaSource);
            }
            else {
                playerBuilder = new ExoPlayer.Builder(activity);
            }

            // A new player is built on each call and stored in exoPlayer.
            exoPlayer = playerBuilder.build();
            MediaItem mediaItem = MediaItem.fromUri(videoUrl);
            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();


            // 16 is the update period in milliseconds for playback position updates to the
            // controls.
            playerAdapter = new LeanbackPlayerAdapter(getActivity(), exoPlayer, 16);

            playerGlue = new PlaybackTransportControlGlue<>(getActivity(), playerAdapter);
            // The glue host ties the transport controls to this fragment's video surface and
            // overlay.
            playerGlue.setHost(new VideoSupportFragmentGlueHost(this));
            playerGlue.setTitle(channelName);
            playerGlue.setSeekEnabled(true);
            setControlsOverlayAutoHideEnabled(true);
            playerGlue.playWhenPrepared();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Release player resources
     */
    private void releasePlayer() {
        try {
            // playerGlue is set after exoPlayer in loadAndPlay, so a non-null glue means there is
            // a player to release; all three references are cleared, so the next start builds new
            // ones.
            if (playerGlue != null) {
                exoPlayer.release();
                exoPlayer = null;
                playerGlue = null;
                playerAdapter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void hideControlsOverlay(boolean animate){

    }

    public void playOnMainThread(String videoUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callers on any thread can use this; loadAndPlay then always runs on the main thread.
        mainHandler.post(() -> {
            loadAndPlay(videoUrl);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when playing; the player itself is kept unless it is released below.
        if (playerGlue != null && playerGlue.isPlaying()) {
            playerGlue.pause();
        }
        // On API 23 and below the player is released here, as onResume builds a new one.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below playback starts here. On newer levels onStart has already started it:
        // the player is built on a later turn of the main loop, so a check for it here would start
        // the channel twice.
        if (Util.SDK_INT <= 23) {
            startPlayback();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            startPlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onError(int errorCode, CharSequence errorMessage) {
        super.onError(errorCode, errorMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once; the host intent must hold the Channel extra, or the reads below fail.
        activity = getActivity();

        // Get channel data from intent
        Channel channel = activity.getIntent().getParcelableExtra("Channel");

        instance = this;

        streamUrl = channel.getUrl();
        channelName = channel.getName();
        referer = channel.getReferer();

        // A new StreamLauncher per onCreate, built on the host activity.
        sourceResolver = new StreamLauncher(activity);
    }
}
