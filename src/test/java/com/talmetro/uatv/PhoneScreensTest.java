/*
 * Robolectric tests for the phone and genre screens: double-tap fullscreen, the genre screen's
 * fullscreen broadcast, every drawer and options menu item, and the theme setting. Activities are
 * opened through Launcher, which closes those of the previous start first. The night mode set
 * through AppCompatDelegate is a process-wide default, so the @After method resets it to keep a
 * dark choice from reaching later tests.
 */
package com.talmetro.uatv;

import static host.Launcher.idleUntil;
import static host.Screens.field;
import static host.Screens.nextStarted;
import static host.Screens.row;
import static host.Screens.tab;
import static host.Screens.tapChannel;
import static host.Screens.waitForHit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import catalog.Channel;
import catalog.ChannelRepository;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import host.Launcher;
import host.StubServer;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

    @After
    public void followSystemNightMode() {
        // Without this reset, the dark mode chosen in the settings test would stay the default for
        // every activity created afterwards.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void doubleTapOnTheVideoGoesLandscapeAndPortraitRestoresTheBars() throws Exception {
        StubServer server = Launcher.startServer();
        FullscreenActivity activity = Launcher.startPhone();
        tapChannel("Новини 24");
        waitForHit(server, "/streams/news24.m3u8");
        // Reports play-when-ready with state 3, the ExoPlayer ready state, as the player would
        // after loading.
        activity.onPlayerStateChanged(true, 3);
        View playerView = field(activity, "playerView");
        idleUntil(() -> playerView.getHeight() > 0); // laid out, so that touches reach it
        ViewGroup box = (ViewGroup) playerView.getParent();
        // Both events are at (10, 10) with zero times; the same down/up pair is dispatched twice
        // to make the double tap.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        box.dispatchTouchEvent(down);
        box.dispatchTouchEvent(up);
        // After one tap the bars must still be shown, so a single tap must not switch to
        // fullscreen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        box.dispatchTouchEvent(down);
        box.dispatchTouchEvent(up);

        // The second tap must request landscape and hide the toolbar, the tabs and the ad.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        for (int id : new int[] {R.id.toolbar, R.id.tab_layout, R.id.adView}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        // A copy of the current configuration with only the orientation changed, handed straight
        // to the activity; the three bars must come back.
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        activity.onConfigurationChanged(portrait);
        for (int id : new int[] {R.id.toolbar, R.id.tab_layout, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void genreScreenHidesItsBarsOnTheFullscreenRequest() throws Exception {
        Launcher.startPhone();
        // Title-to-channel map of the repository's sport genre, passed as the extra the genre
        // screen reads.
        HashMap<String, Channel> sport = new HashMap<>();
        for (Channel channel : ChannelRepository.channelsByGenre.get("Спорт")) {
            sport.put(channel.getTitle(), channel);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentGenreActivity.class)
                .putExtra("currentGenre", "Спорт").putExtra("currentGenreMap", sport);
        CurrentGenreActivity genre = Launcher.open(Robolectric.buildActivity(CurrentGenreActivity.class, intent));
        // Static flag that the back press below depends on: with a video loading, back must
        // restore the bars rather than close the screen.
        FullscreenActivity.videoLoading = true;

        // Sent by action name; the idle that follows delivers it to the receiver on the main
        // looper.
        genre.sendBroadcast(new Intent("setFullScreenInCurrentGenreActivity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, genre.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, genre.findViewById(R.id.adView).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, genre.getRequestedOrientation());

        // Back while a video loads brings the bars back and leaves the screen open.
        genre.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, genre.findViewById(R.id.toolbar).getVisibility());
        assertFalse(genre.isFinishing());
    }

    @Test
    public void drawerAndOptionsMenuItemsDoWhatTheySay() throws Exception {
        FullscreenActivity activity = Launcher.startPhone();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer toggle has no id here, so it is found by its content description among the
        // toolbar's children.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if ("Відкрити меню".contentEquals(String.valueOf(toolbar.getChildAt(i).getContentDescription()))) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idleUntil(() -> {
            drawer.computeScroll(); // what a drawn frame would do to the opening drawer
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 1 is selected first, so that home's return to tab 0 shows up in the assertion.
        tabs.getTabAt(1).select();
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_home));
        assertEquals(0, tabs.getSelectedTabPosition());

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_share));
        Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.talmetro.uatv"));

        // With activity checks off, the market intent is recorded even though nothing resolves it.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rate_app));
        assertEquals(Uri.parse("market://details?id=com.talmetro.uatv"), nextStarted(activity).getData());
        Uri webStore = Uri.parse("https://play.google.com/store/apps/details?id=com.talmetro.uatv");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web-store URI gets a resolver and a registered activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, webStore), browser);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        // With checks on, starting an intent that nothing resolves throws, so the second rate pick
        // has to fall back to the web-store address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rate_app));
        assertEquals(webStore, nextStarted(activity).getData());
        // Turned back off so the remaining starts in this test are recorded without resolvers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_send));
        // The started intent wraps the mail intent in EXTRA_INTENT; the inner one must be a SENDTO
        // with a mailto address.
        Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_disclamer));
        // The disclaimer dialog is dismissed so that it is not left showing.
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.disclamerText), shadowOf(disclaimer).getMessage().toString());
        disclaimer.dismiss();

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_confident));
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The bookmarks item must select tab 2, and the drawer must end up closed.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.bookmarks));
        assertEquals(2, tabs.getSelectedTabPosition());
        idleUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void choosingDarkInSettingsStartsTheMainScreenDark() throws Exception {
        SettingsActivity settings = Launcher.open(Robolectric.buildActivity(SettingsActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference("current_theme")).setValue("dark");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("IF_THEME_SET_MANUALLY", false));

        // startPhone closes the settings activity opened above before creating the main screen.
        FullscreenActivity activity = Launcher.startPhone();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(activity.getColor(R.color.colorBlackBackGround),
                ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
        // A channel row that loses focus goes back to the dark background under its white title.
        View row = row(tab("AllChannelsFragmentView"), "Новини 24");
        // Calls the row's listener directly with hasFocus false, as losing focus would.
        row.getOnFocusChangeListener().onFocusChange(row, false);
        assertEquals(activity.getColor(R.color.colorBlackBackGround), ((ColorDrawable) row.getBackground()).getColor());
    }
}
