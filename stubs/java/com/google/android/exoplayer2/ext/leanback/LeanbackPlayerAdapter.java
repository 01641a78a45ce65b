// Stand-in for ExoPlayer's leanback extension, which no registry serves: a leanback PlayerAdapter
// over the player, reporting its state and position to the transport control glue.
package com.google.android.exoplayer2.ext.leanback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Connects the player to the leanback glue: it forwards play, pause and seek to the player and
 * reports the player's state changes back to the glue. While progress updating is enabled, it
 * posts position and buffer updates on the main looper every updatePeriodMs. Detaching removes the
 * listener and stops those updates. Unlike ExoPlayer's adapter, it ignores the context and
 * attaches no video surface from the host.
 */
public final class LeanbackPlayerAdapter extends PlayerAdapter implements Player.Listener {

    private final Player player;
    private final int updatePeriodMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            getCallback().onCurrentPositionChanged(LeanbackPlayerAdapter.this);
            getCallback().onBufferedPositionChanged(LeanbackPlayerAdapter.this);
            handler.postDelayed(this, updatePeriodMs);
        }
    };

    public LeanbackPlayerAdapter(Context context, Player player, int updatePeriodMs) {
        this.player = player;
        this.updatePeriodMs = updatePeriodMs;
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        player.addListener(this);
        notifyState();
    }

    @Override
    public void onDetachedFromHost() {
        player.removeListener(this);
        handler.removeCallbacks(updateProgress);
    }

    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        handler.removeCallbacks(updateProgress);
        if (enabled) {
            handler.post(updateProgress);
        }
    }

    @Override
    public void play() {
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekToDefaultPosition();
        }
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public long getDuration() {
        return Math.max(player.getDuration(), 0);
    }

    @Override
    public long getCurrentPosition() {
        return player.getPlaybackState() == Player.STATE_IDLE ? -1 : player.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        int state = player.getPlaybackState();
        return state != Player.STATE_IDLE && state != Player.STATE_ENDED;
    }

    private void notifyState() {
        Callback callback = getCallback();
        callback.onPreparedStateChanged(this);
        callback.onPlayStateChanged(this);
        callback.onBufferingStateChanged(this, player.getPlaybackState() == Player.STATE_BUFFERING);
        callback.onDurationChanged(this);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        notifyState();
        if (state == Player.STATE_ENDED) {
            getCallback().onPlayCompleted(this);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
        getCallback().onPlayStateChanged(this);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        getCallback().onError(this, error.errorCode, error.getMessage());
    }
}
