/*
 * Robolectric tests for the TV side: the browse rows after loading, PlaybackActivity for each kind
 * of channel link, the bookmarks row refresh, and the back-press and player-release behaviour.
 * play builds the playback intent from the repository and opens it through Launcher.open, so the
 * next startTv closes it again. Stream requests are checked through the stub server's recorded
 * hits, as on the phone.
 */
package com.talmetro.uatv.View.TV;

import static host.Launcher.idleUntil;
import static host.Screens.field;
import static host.Screens.lastHit;
import static host.Screens.waitForHit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import app.stream.BookmarkStore;

import catalog.Channel;
import catalog.ChannelRepository;

import com.talmetro.uatv.TvActivity;

import host.Launcher;
import host.Screens;
import host.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TvTest {

    /**
     * Looks the channel up by title in allChannels; the Parcelable cast picks that putExtra
     * overload. Returns the controller so a test can drive the lifecycle.
     */
    private static ActivityController<PlaybackActivity> play(TvActivity tv, String name) {
        Intent intent = new Intent(tv, PlaybackActivity.class)
                .putExtra("Channel", (Parcelable) ChannelRepository.allChannels.get(name));
        ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class, intent);
        Launcher.open(controller);
        return controller;
    }

    @Test
    public void browseShowsBookmarksThenOneRowPerGenreWhenLoaded() throws Exception {
        TvActivity tv = Launcher.startTv();
        assertEquals(View.GONE, tv.progressText.getVisibility());
        ObjectAdapter rows = Launcher.browse(tv).getAdapter();
        // The bookmarks row comes first, starting empty, then one row per genre, with the sizes
        // the stub catalog gives.
        String[] headers = {"\u2665Закладки", "Новини", "Регіональні", "Розваги", "Спорт"};
        int[] sizes = {0, 3, 3, 3, 2};
        assertEquals(headers.length, rows.size());
        for (int i = 0; i < headers.length; i++) {
            assertEquals(headers[i], ((ListRow) rows.get(i)).getHeaderItem().getName());
            assertEquals(sizes[i], ((ListRow) rows.get(i)).getAdapter().size());
        }
        assertEquals("Новини 24", ((Channel) ((ListRow) rows.get(1)).getAdapter().get(0)).getTitle());
    }

    @Test
    public void playbackPlaysEachKindOfLinkWithTheTransportControls() throws Exception {
        StubServer server = Launcher.startServer();
        // Pairs of a channel title and the playlist path its playback must request.
        String[][] plays = {{"Космонова", "/cosmonova/live/stream.m3u8"}, {"Крату", "/kratu/chunks.m3u8"},
                {"Ютуб Наживо", "/streams/live1.m3u8"}, {"Рівне 1", "/streams/rivne1.m3u8"}};
        server.hits.clear();
        for (String[] channel : plays) {
            // A new TvActivity per channel, because startTv closes the previous playback activity.
            TvActivity tv = Launcher.startTv();
            play(tv, channel[0]);
            waitForHit(server, channel[1]);
            // PlaybackFragment.instance is a static field; it is read here after each start, and
            // its glue must carry the channel's title.
            PlaybackTransportControlGlue<?> glue = field(PlaybackFragment.instance, "playerGlue");
            assertEquals(channel[0], glue.getTitle());
        }
        StubServer.Hit cosmonova = lastHit(server, "/cosmonova/live/stream.m3u8");
        assertEquals(server.base + "/cosmonova/player", cosmonova.headers.getFirst("Referer"));
        assertEquals("Mozilla/5.0", lastHit(server, "/kratu/chunks.m3u8").headers.getFirst("User-Agent"));

        // This page gives no stream, so TV playback must end in the problem toast.
        play(Launcher.startTv(), "Рівне Архів");
        idleUntil(() -> "Виникла проблема з відтворенням цього каналу".equals(Screens.toast()));
    }

    @Test
    public void bookmarkChangeRedrawsTheBookmarksRow() throws Exception {
        TvActivity tv = Launcher.startTv();
        // Static bookmark store; the idle lets the redraw posted to the main looper run before the
        // row is read.
        BookmarkStore.setBookmark("Крату", true);
        shadowOf(Looper.getMainLooper()).idle();
        ObjectAdapter bookmarks = ((ListRow) Launcher.browse(tv).getAdapter().get(0)).getAdapter();
        assertEquals(1, bookmarks.size());
        assertEquals("Крату", ((Channel) bookmarks.get(0)).getTitle());
    }

    @Test
    public void backTwiceClosesAndLeavingPlaybackReleasesThePlayer() throws Exception {
        TvActivity tv = Launcher.startTv();
        ActivityController<PlaybackActivity> playback = play(tv, "Новини 24");
        // fieldOf is used here because a lambda cannot throw the checked exception of field.
        idleUntil(() -> PlaybackFragment.instance != null && fieldOf(PlaybackFragment.instance, "exoPlayer") != null);
        // Pausing and stopping the playback must drop both the player and the glue.
        playback.pause().stop();
        assertNull(field(PlaybackFragment.instance, "exoPlayer"));
        assertNull(field(PlaybackFragment.instance, "playerGlue"));

        tv.onBackPressed();
        assertEquals("Натисніть ще раз для закриття програми", Screens.toast());
        assertFalse(tv.isFinishing());
        // Moves the clock 2100 ms on, so that the first press expires and the next press only
        // warns again; the third, with no time passing, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        tv.onBackPressed();
        assertFalse(tv.isFinishing());
        tv.onBackPressed();
        assertTrue(tv.isFinishing());
    }

    /**
     * Unchecked wrapper of field, for use inside lambdas.
     */
    private static Object fieldOf(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
