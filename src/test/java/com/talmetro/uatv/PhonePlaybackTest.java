/*
 * Robolectric tests that tap channels on the phone screen and check which stream addresses the app
 * requests from the stub server, and with which User-Agent and Referer headers. Each test gets a
 * fresh server and phone activity, and the server's recorded hits are cleared after the channel
 * list has loaded. Failures are recognised by the off-air image shown together with the latest
 * toast. Navigation cases are checked through the web view, the intents the activity starts and
 * the visibility of its views.
 */
package com.talmetro.uatv;

import static host.Launcher.idleUntil;
import static host.Screens.field;
import static host.Screens.lastHit;
import static host.Screens.tapChannel;
import static host.Screens.waitForHit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import host.Launcher;
import host.Screens;
import host.StubServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhonePlaybackTest {

    /**
     * Must equal the app's toast text exactly, because showsUnavailable compares it with equals.
     */
    private static final String UNAVAILABLE = "Цей канал зараз не доступний, спробуйте пізніше";

    private StubServer server;
    private FullscreenActivity activity;

    @Before
    public void start() throws Exception {
        // startPhone also calls startServer but drops its result, so this call is what gives the
        // tests a handle on the recorded hits.
        server = Launcher.startServer();
        activity = Launcher.startPhone();
        // Drops the requests made while the channel list loaded, so waitForHit and lastHit only
        // see what each test's taps cause.
        server.hits.clear();
    }

    /**
     * Both conditions must hold, so a leftover toast with a hidden off-air image does not pass;
     * the exception can only come from the reflective field lookup.
     */
    private boolean showsUnavailable() throws Exception {
        View offair = field(activity, "offairImage");
        return offair.getVisibility() == View.VISIBLE && UNAVAILABLE.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directStreamsPlayWithTheirHeaders() throws Exception {
        tapChannel("Новини 24");
        waitForHit(server, "/streams/news24.m3u8");
        // A player attached to the view shows that playback was set up, not only that the playlist
        // was fetched.
        assertNotNull(((PlayerView) field(activity, "playerView")).getPlayer());
        // lastHit takes the latest matching request, which waitForHit has just made sure exists,
        // so it is not null here.
        StubServer.Hit direct = lastHit(server, "/streams/news24.m3u8");
        // Only rules out the browser-like agent, so the test does not depend on the player's
        // default User-Agent.
        assertFalse("Mozilla/5.0".equals(direct.headers.getFirst("User-Agent")));
        assertNull(direct.headers.getFirst("Referer"));

        tapChannel("Космонова");
        waitForHit(server, "/cosmonova/live/stream.m3u8");
        StubServer.Hit cosmonova = lastHit(server, "/cosmonova/live/stream.m3u8");
        assertEquals(server.base + "/cosmonova/player", cosmonova.headers.getFirst("Referer"));
        assertEquals("Mozilla/5.0", cosmonova.headers.getFirst("User-Agent"));

        tapChannel("Крату");
        waitForHit(server, "/kratu/chunks.m3u8");
        StubServer.Hit kratu = lastHit(server, "/kratu/chunks.m3u8");
        assertEquals("Mozilla/5.0", kratu.headers.getFirst("User-Agent"));
        assertNull(kratu.headers.getFirst("Referer"));
    }

    @Test
    public void pagesGiveTheStreamThatIsPlayedOrTheUnavailableScreen() throws Exception {
        // This page yields no stream, so the app must show the off-air image and toast instead of
        // requesting a playlist.
        tapChannel("Рівне Архів");
        // BooleanSupplier cannot throw checked exceptions, so the reflective failure is rethrown
        // unchecked.
        idleUntil(() -> {
            try {
                return showsUnavailable();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // Both page channels must resolve to a playlist that the app then requests.
        tapChannel("Рівне 1");
        waitForHit(server, "/streams/rivne1.m3u8");
        tapChannel("Регіон ТВ");
        waitForHit(server, "/streams/region.m3u8");
    }

    @Test
    public void youtubeLinksPlayLiveVideosAndEmbedTheOthers() throws Exception {
        // Live videos resolve, through the youtube.base address that startServer sets, to
        // playlists the player requests.
        tapChannel("Ютуб Наживо");
        waitForHit(server, "/streams/live1.m3u8");
        tapChannel("Музика");
        waitForHit(server, "/streams/music1.m3u8");

        // A non-live link gets no stream; it must be embedded in the web view instead.
        tapChannel("Спорт Ютуб");
        WebView webView = field(activity, "webView");
        idleUntil(() -> webView.getVisibility() == View.VISIBLE);
        // Reads the HTML passed to loadData, not a URL, and expects the embed address with
        // autoplay switched on.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("youtube.com/embed/sport1?autoplay=1"));
    }

    @Test
    public void playerPagesLoadInTheWebViewAndBrowserChannelsOpenTheBrowser() throws Exception {
        tapChannel("Бродкаст");
        WebView webView = field(activity, "webView");
        // Waits for the exact player-page URL, built on the stub server's base, to be loaded.
        idleUntil(() -> (server.base + "/broadcast.tv/player/5").equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, webView.getVisibility());

        tapChannel("Спорт Онлайн");
        // Runs the posted work once, so that the browser intent has been started before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // nextStarted removes the intent it returns from the shadow's queue.
        Intent intent = Screens.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(server.base + "/web/sport"), intent.getData());
    }

    @Test
    public void failedLoadsShowTheUnavailableScreenAndA503StartsAgain() throws Exception {
        // The served playlist names a segment that the server answers with 404.
        tapChannel("Новини 24");
        // Waiting for the segment rather than the playlist shows that the playlist was parsed and
        // the failing segment was fetched.
        waitForHit(server, "/streams/segment0.ts");
        idleUntil(() -> {
            try {
                return showsUnavailable();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // Clearing the hits means the playlist request awaited below can only come from the
        // restart, not from the first load.
        server.hits.clear();
        // Calls the error handler directly with a 503 response-code cause (empty headers and body)
        // and the bad-HTTP-status error code; this must lead to a new playlist request.
        activity.onPlayerError(new PlaybackException("load failed", new HttpDataSource.InvalidResponseCodeException(503,
                "Service Unavailable", null, Collections.emptyMap(), new DataSpec(Uri.parse(server.base)), new byte[0]),
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS));
        waitForHit(server, "/streams/news24.m3u8");
    }

    @Test
    public void backClosesTheDrawerStopsTheVideoAndReturnsToTheList() throws Exception {
        tapChannel("Новини 24");
        waitForHit(server, "/streams/news24.m3u8");
        View videoBox = field(activity, "videoBox");
        assertEquals(View.VISIBLE, videoBox.getVisibility());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, before the back press.
        drawer.openDrawer(GravityCompat.START, false);

        // A single press is expected to close the drawer, hide the video and show the list,
        // without finishing the activity.
        activity.onBackPressed();
        idleUntil(() -> {
            drawer.computeScroll(); // what a drawn frame would do to the closing drawer
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertEquals(View.GONE, videoBox.getVisibility());
        assertEquals(View.VISIBLE, ((View) field(activity, "nestedScrollView")).getVisibility());
        // After back the activity's player reference must be cleared.
        assertNull(field(activity, "player"));
        assertFalse(activity.isFinishing());
    }
}
