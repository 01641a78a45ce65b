/*
 * Hosts the channel browser and a video area that plays the chosen stream in an ExoPlayer, in a
 * WebView, or in an outside browser. onCreate applies the theme and shows a start screen. When
 * online, initItemsAndStart builds the helpers and loads channels on a background InitThread.
 * finishLoading then wires the toolbar, tabs, receivers, player views, consent and ads on the UI
 * thread. Playback is mostly requested through app-local broadcasts handled in registerReceivers,
 * and startPlayback picks a route from substrings of AppConfig.streamUrl. The video fields are
 * re-bound to the selected tab's views each time setupPlayerViews runs, and orientation changes
 * switch between applyLandscapeLayout and showPlayerViews.
 */
package com.talmetro.uatv;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import ads.InterstitialLoader;

import app.stream.AesDecryptor;
import app.stream.BookmarkStore;
import app.stream.SecureHttpClient;
import app.stream.StreamLauncher;

import catalog.AppConfig;
import catalog.Channel;
import catalog.ChannelRepository;

import ixsanix.ChannelListView;
import ixsanix.FragmentTabAdapter;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import fragments.AllChannelsFragment;
import fragments.BookmarksFragment;
import fragments.ByGenreFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Player events arrive here through Player.Listener; most overrides below only defer to the
 * interface defaults, and the real work is in onPlayerError and onPlayerStateChanged. Drawer item
 * clicks arrive through onNavigationItemSelected.
 */
public class FullscreenActivity extends AppCompatActivity implements Player.Listener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it survives activity recreation. startPlayback and the ad's dismissal reset it.
     */
    public static boolean browserAdPending = false;

    /**
     * startPlayback sets this to true and onBackPressed clears it; nothing in this class reads it.
     */
    static boolean videoLoading;

    private LinearLayout startLayout;
    private View separator;
    private ImageView startImage;
    private ImageView offairImage;
    private TextView offlineText;
    private Button offlineButton;
    private PlayerView playerView;
    private WebView webView;
    private ProgressBar spinKit;
    private AdView adView;
    private NestedScrollView nestedScrollView;
    /**
     * Only assigned and made visible in initItemsAndStart; this class never sets its progress.
     */
    public static NumberProgressBar numberProgressBar;

    private DrawerLayout drawerLayout;

    private ViewPager viewPager;
    ChannelRepository channelRepository;
    private Toolbar toolbar;
    /**
     * Static and assigned in onCreateOptionsMenu. clearSearch collapses it only once searchView,
     * set in the same method, is non-null.
     */
    private static MenuItem searchMenuItem;
    private TabLayout tabLayout;
    private BookmarkStore bookmarkStore;

    /**
     * The spinner's own layout params object, changed in place by setVideoMargins.
     */
    private ViewGroup.MarginLayoutParams marginParams;
    /**
     * The view pager's layout params, captured at the end of setupToolbarAndTabs; until then
     * setScrollBehavior does nothing.
     */
    private CoordinatorLayout.LayoutParams coordinatorParams;

    private int screenHeight;
    private int screenWidth;

    private StreamLauncher streamLauncher;

    private ExoPlayer player;

    private LinearLayout videoLayout;
    private LinearLayout videoBox;

    private ConsentInformation consentInformation;

    private SearchView searchView;

    /**
     * True during the 2000 ms after a first back press, when a second press exits the app.
     */
    private boolean backPressPending;

    /**
     * Set to true in finishLoading. It gates the press-again-to-exit logic and the hiding of the
     * video box in onBackPressed.
     */
    private boolean contentLoaded;

    private DataSource.Factory dataSourceFactory;

    private BroadcastReceiver playReceiver;
    private BroadcastReceiver closeVideoReceiver;
    private BroadcastReceiver webViewReceiver;
    private BroadcastReceiver problemReceiver;
    private BroadcastReceiver adBrowserReceiver;
    private BroadcastReceiver openBrowserReceiver;
    private BroadcastReceiver interstitialAdReceiver;
    private BroadcastReceiver backPressedReceiver;
    private BroadcastReceiver orientationReceiver;

    private String theme;

    /**
     * True during the 1500 ms after a touch on the player, when a second touch enters fullscreen.
     */
    private boolean fullscreenPending = false;

    /**
     * This class only reads it, by the keys "AllChannelsFragmentView", "ByGenreChannelsFragment",
     * "BookmarksFragment" and "currentGenreView".
     */
    public static Map<String, View> genreViews = new HashMap<>();

    private InterstitialLoader interstitialLoader;

    /**
     * Can be called any number of times. Nulling the field is what lets onResume see that playback
     * has to be rebuilt.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        }
        catch ( Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the video area into its loading state: spinner shown, player released, web page
     * blanked, player view hidden. The box is re-shown only if it was hidden and no browser ad is
     * pending, so the ad flow keeps it closed.
     */
    private void resetViews() {
        if (offairImage != null) {
            offairImage.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (spinKit != null) {
            spinKit.setVisibility(View.VISIBLE);
        }
        if (videoBox != null && videoBox.getVisibility() == View.GONE && !browserAdPending) {
            videoBox.setVisibility(View.VISIBLE);
        }
        releasePlayer();

        if (webView != null) {
            webView.stopLoading();
            // stopLoading only halts a load in progress; loading a blank page also replaces a page
            // that is already playing.
            webView.loadUrl("about:blank");
        }
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
    }

    /**
     * On a successful update, loadConsent shows the form if one is required; a failure is only
     * logged. finishLoading calls this just before initAds.
     */
    private void initConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> loadConsent(),
                error -> logConsentError(error));
    }

    /**
     * Without a manual choice, the system night mode decides the theme. When IF_THEME_SET_MANUALLY
     * is true, the stored current_theme wins, with the system value as its default. Example:
     * system in night mode, flag false → dark → dark style and MODE_NIGHT_YES. The result is
     * written back, so current_theme always holds the theme last resolved. A stored value matching
     * neither string applies no style.
     */
    private void applyTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String dark = getString(R.string.dark);
        String light = getString(R.string.light);
        String systemTheme = (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? dark : light;
        theme = systemTheme;
        if (prefs.getBoolean("IF_THEME_SET_MANUALLY", false)) {
            theme = prefs.getString("current_theme", systemTheme);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("current_theme", theme);
        editor.apply();
        if (theme.equals(dark)) {
            setTheme(R.style.AppTheme_NoActionBar_Dark);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (theme.equals(light)) {
            setTheme(R.style.AppTheme);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Sets the window fullscreen flag and hides the status bar; also asks to hide the navigation
     * bar when the device reports one.
     */
    private void hideSystemUi() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (hasNavigationBar(this.getResources())) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Acts as a two-tap detector. The first touch arms a 1500 ms window, and a touch inside it
     * goes fullscreen. Example: touches at 0 ms and 1000 ms go fullscreen; touches at 0 ms and
     * 2000 ms only re-arm the window.
     */
    private void scheduleFullscreen() {
        if (fullscreenPending) {
            enterFullscreen();
        } else {
            fullscreenPending = true;
            Handler handler = new Handler();
            handler.postDelayed(() -> resetFullscreenPending(), 1500);
        }
    }

    /**
     * Also assigns the viewPager field, which setupToolbarAndTabs needs afterwards. It relies on
     * drawerLayout having just been looked up in finishLoading. The light branch leaves the
     * navigation view and logo unchanged.
     */
    private void applyThemeBackgrounds() {
        View mainLayout = findViewById(R.id.mainLayout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        LinearLayout logoLayout = findViewById(R.id.logoLayout);
        viewPager = findViewById(R.id.viewPager);
        if (theme.equals(getString(R.string.dark))) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackBackGround));
            drawerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackBackGround));
            navigationView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackBackGround));
            viewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackBackGround));
            if (logoLayout != null) {
                logoLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.side_nav_bar_dark));
            }
        } else if (theme.equals(getString(R.string.light))) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            drawerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreyBackground));
            viewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
        }
    }

    @Override
    public void onBackPressed() {
        videoLoading = false;
        if (videoBox != null && videoBox.getVisibility() == View.GONE && contentLoaded) {
            if (drawerLayout != null && !drawerLayout.isDrawerOpen(GravityCompat.START) && !isCurrentGenreActivity()) {
                if (backPressPending) {
                    super.onBackPressed();
                    exitApp();
                    return;
                } else {
                    backPressPending = true;
                    Handler handler = new Handler();
                    handler.postDelayed(() -> resetBackPress(), 2000);
                    Toast.makeText(this, "Натисніть ще раз для закриття програми", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // resetViews shows the spinner and releases the player; the lines after it then hide every
        // video view again, leaving the list.
        resetViews();
        applyBackgroundColor();
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
        if (offairImage != null) {
            offairImage.setVisibility(View.GONE);
        }
        if (spinKit != null) {
            spinKit.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
        if (nestedScrollView != null) {
            nestedScrollView.setVisibility(View.VISIBLE);
        }
        if (separator != null) {
            separator.setVisibility(View.GONE);
        }
        if (contentLoaded) {
            videoBox.setVisibility(View.GONE);
        }
        // If enterFullscreen locked the activity to landscape, this hands orientation back to the
        // system.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Restores app bar scrolling, which applyLandscapeLayout removes by passing null.
        setScrollBehavior(new AppBarLayout.ScrollingViewBehavior());
    }

    /**
     * finishAffinity closes the task's activities, and System.exit then ends the process.
     */
    private void exitApp() {
        finishAffinity();
        System.exit(0);
    }

    /**
     * Sets the video box back to the theme colour, undoing the black backdrop that
     * applyLandscapeLayout gives it.
     */
    private void applyBackgroundColor() {

        if (videoBox != null) {
            if (theme.equals(getString(R.string.dark))) {
                videoBox.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackBackGround));
            } else if (theme.equals(getString(R.string.light))) {
                videoBox.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            }
        }
    }

    /**
     * Setting the empty query also reaches onQueryTextChange, and filtering by "" keeps every
     * channel, so the full list comes back before the search collapses.
     */
    private void clearSearch() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchMenuItem.collapseActionView();
        }
    }

    /**
     * Puts the same margin on all four sides of the spinner. Re-setting the params makes the
     * changed object take effect.
     */
    private void setVideoMargins(int margin) {
        if (spinKit != null && marginParams != null) {
            marginParams.setMargins(margin, margin, margin, margin);
            spinKit.setLayoutParams(marginParams);
        }
    }

    /**
     * When CurrentGenreActivity is on top, a broadcast asks it to go fullscreen; otherwise this
     * activity locks to landscape. Either way the landscape layout is applied at once rather than
     * waiting for a configuration change.
     */
    private void enterFullscreen() {
        if (isCurrentGenreActivity()) {
            sendBroadcast(new Intent("setFullScreenInCurrentGenreActivity"));
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        applyLandscapeLayout();
    }

    /**
     * Passing null detaches the pager from app bar scrolling, and requestLayout makes the change
     * take effect.
     */
    private void setScrollBehavior(CoordinatorLayout.Behavior behavior) {
        if (coordinatorParams != null) {
            coordinatorParams.setBehavior(behavior);
            viewPager.requestLayout();
        }
    }

    /**
     * Falls back to the first tab while the tabs do not exist yet.
     */
    private int selectedTabPosition() {
        return tabLayout != null ? tabLayout.getSelectedTabPosition() : 0;
    }

    /**
     * The order of addTab fixes the positions 0, 1 and 2 that filterChannels, currentTabView,
     * refreshChannelList and the bookmarks menu item rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        AllChannelsFragment tab1 = new AllChannelsFragment();
        ByGenreFragment tab2 = new ByGenreFragment();
        BookmarksFragment tab3 = new BookmarksFragment();
        adapter.addTab(tab1, "ВСІ КАНАЛИ");
        adapter.addTab(tab2, "ЗА ЖАНРОМ");
        adapter.addTab(tab3, "ЗАКЛАДКИ");
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns the class name of the first running task's top activity, or "" on any failure, which
     * makes isCurrentGenreActivity false.
     */
    private String topActivityName() {
        String activity = "";
        try {
            activity = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Portrait counterpart of applyLandscapeLayout. The separator is shown only when a player is
     * visible and the device is online, and the start image only when offline. Toolbar, tabs and
     * scrolling come back only when the display is not wider than it is tall. A YouTube page gets
     * a narrow viewport here and a wide one in landscape.
     */
    private void showPlayerViews() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
        if (nestedScrollView != null) {
            nestedScrollView.setVisibility(View.VISIBLE);
        }
        applyBackgroundColor();
        if (isPlayerVisible() && isNetworkAvailable() && separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        if (!isNetworkAvailable() && startImage != null) {
            startImage.setVisibility(View.VISIBLE);
        }
        if (!isLandscape()) {
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            setScrollBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        if (AppConfig.streamUrl != null && AppConfig.streamUrl.contains("youtube")) {
            webView.getSettings().setUseWideViewPort(false);
        }
    }

    /**
     * Matches the phrase against genre names, not channel names, ignoring case. Example: "sport"
     * keeps "Sport" and "Sports HD". The TreeMap keeps the kept genres sorted by name.
     */
    private void filterGenres(String searchPhrase, View view) {
        TreeMap<String, Set<Channel>> filteredChannels = new TreeMap<>();
        for (String genre : ChannelRepository.channelsByGenre.keySet()) {
            if (genre.toLowerCase().contains(searchPhrase.toLowerCase())) {
                if (ChannelRepository.channelsByGenre.containsKey(genre)) {
                    Set<Channel> channels = ChannelRepository.channelsByGenre.get(genre);
                    if (channels != null) {
                        filteredChannels.put(genre, channels);
                    }
                }
            }
        }
        new ChannelListView(this).refresh(view, filteredChannels);
    }

    /**
     * Works on a copy of the map, so the repository itself is never changed. Entries are removed
     * by channel name, which assumes the map keys equal getName(). Example: "1+" keeps "1+1" and
     * drops "ICTV". A null map leaves the list as it is.
     */
    private void filterAndShowChannels(String searchPhrase, Map<String, Channel> channelsRepo, View view) {
        if (channelsRepo != null) {
            LinkedHashMap<String, Channel> filteredChannels = new LinkedHashMap<>(channelsRepo);
            for (Channel ch : channelsRepo.values()) {
                String channelName = ch.getName();
                if (!channelName.toLowerCase().contains(searchPhrase.toLowerCase())) {
                    filteredChannels.remove(channelName);
                }
            }
            new ChannelListView(this).buildChannelList(new ArrayList<>(filteredChannels.values()), view);
        }
    }

    /**
     * Filters whichever tab is selected, using the view registered for it in genreViews; the genre
     * tab filters by genre and the other two by channel name.
     */
    private void filterChannels(String searchPhrase) {
        View filteredTabView;
        switch (tabLayout.getSelectedTabPosition()) {
            case (0):
                filteredTabView = genreViews.get("AllChannelsFragmentView");
                filterAndShowChannels(searchPhrase, ChannelRepository.allChannels, filteredTabView);
                break;
            case (1):
                filteredTabView = genreViews.get("ByGenreChannelsFragment");
                filterGenres(searchPhrase, filteredTabView);
                break;
            case (2):
                filteredTabView = genreViews.get("BookmarksFragment");
                filterAndShowChannels(searchPhrase, BookmarkStore.bookmarks, filteredTabView);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the selected tab to its key in genreViews. When CurrentGenreActivity is on top, that
     * activity's view takes precedence. Returns null when nothing is registered under the key.
     */
    private View currentTabView() {
        int selectedTab = selectedTabPosition();
        String view;
        switch (selectedTab) {
            case (0):
                view = "AllChannelsFragmentView";
                break;
            case (1):
                view = "ByGenreChannelsFragment";
                break;
            case (2):
                view = "BookmarksFragment";
                break;
            default:
                view = "AllChannelsFragmentView";
                break;
        }
        View currentView = genreViews.get(view);
        if (isCurrentGenreActivity()) {
            currentView = genreViews.get("currentGenreView");
        }
        return currentView;
    }

    /**
     * Re-binds every video field to the views inside the current tab, so later show and hide calls
     * act on what is visible. When no tab view exists, the fields keep their earlier values. The
     * spinner margin is height/6 in landscape and height/7 in portrait. Examples: a 1920-pixel
     * portrait height gives 274; a 1080-pixel landscape height gives 180.
     */
    private void setupPlayerViews() {
        View currentTabView = currentTabView();
        if (currentTabView != null) {
            videoLayout = currentTabView.findViewById(R.id.videoLayout);
            videoBox = currentTabView.findViewById(R.id.videoBox);
            nestedScrollView = currentTabView.findViewById(R.id.nestedScrollView);
            offairImage = currentTabView.findViewById(R.id.offairImage);
            spinKit = currentTabView.findViewById(R.id.spin_kit);
            webView = currentTabView.findViewById(R.id.webView);
            separator = currentTabView.findViewById(R.id.separator);
            playerView = currentTabView.findViewById(R.id.simpleExoPlayerView);
        }
        adView = findViewById(R.id.adView);
        if (videoBox != null) {
            videoBox.setOnFocusChangeListener((view, hasFocus) -> onVideoFocusChanged(view, hasFocus));
        }
        if (spinKit != null) {
            // The cast requires the spinner's parent to give it margin layout params.
            marginParams = (ViewGroup.MarginLayoutParams) spinKit.getLayoutParams();
        }
        if (webView != null) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            if (theme.equals(getString(R.string.dark))) {
                webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackBackGround));
            } else if (theme.equals(getString(R.string.light))) {
                webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            }
        }
        if (playerView != null) {
            playerView.setOnTouchListener((view, event) -> onVideoTouch(view, event));
        }

        int margin;
        if (isLandscape()) {
            hideSystemUi();
            setScrollBehavior(new AppBarLayout.ScrollingViewBehavior());
            hideToolbar();
            hideTabLayout();
            // In landscape the chrome is hidden up front as well, so a tab bound while rotated
            // starts with the video area filling the screen.
            margin = getScreenHeight() / 6;
        } else {
            margin = getScreenHeight() / 7;
        }
        setVideoMargins(margin);
    }

    /**
     * A substring test on the top activity's class name; it is false whenever topActivityName
     * fails and returns "".
     */
    private boolean isCurrentGenreActivity() {
        return topActivityName().contains("CurrentGenreActivity");
    }

    /**
     * Reads the platform's internal config_showNavigationBar flag. getBoolean runs before the id
     * is checked, so a missing resource throws into the catch and the result is false.
     */
    private boolean hasNavigationBar(Resources resources) {
        boolean hasNavigationBar = false;
        try {
            int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            boolean isNavBar = resources.getBoolean(resourceId);
            if (resourceId > 0 && isNavBar) {
                hasNavigationBar = true;
            }

        } catch ( Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    /**
     * Counts a connecting network as available; a missing service or no active network gives
     * false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Compares the current display size rather than the configuration orientation; a square
     * display counts as portrait.
     */
    private boolean isLandscape() {
        return getScreenWidth() > getScreenHeight();
    }

    /**
     * && binds tighter than ||, so this is true when either the web view or the player view is
     * visible.
     */
    private boolean isPlayerVisible() {
        return webView != null && webView.getVisibility() == View.VISIBLE || playerView != null && playerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Posts to the UI thread so callers on any thread can use it.
     */
    private void showUnavailable() {
        runOnUiThread(() -> showChannelUnavailable());
    }

    private void hideTabLayout() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The discarded getScreenHeight call fills screenHeight, which initItemsAndStart uses to size
     * the image. Offline, only the message and button are shown; online, loading starts at once.
     */
    private void initStartScreen() {
        getScreenHeight();
        startImage = findViewById(R.id.startImage);
        offlineText = findViewById(R.id.offlineText);
        offlineButton = findViewById(R.id.offlineButton);
        offlineButton.setSelected(true);
        offlineButton.requestFocus();
        TextView logo = findViewById(R.id.textLogo);
        if (theme.equals(getString(R.string.dark))) {
            startLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackBackGround));
            logo.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        } else if (theme.equals(getString(R.string.light))) {
            startLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreyBackground));
        }
        if (!isNetworkAvailable()) {
            offlineText.setVisibility(View.VISIBLE);
            offlineButton.setVisibility(View.VISIBLE);
        } else {
            initItemsAndStart(startLayout);
        }
    }

    private void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the display on every call, so the value follows rotation.
     */
    private int getScreenHeight() {
        updateScreenSize();
        return screenHeight;
    }

    /**
     * Stores the default display's size in pixels into both fields.
     */
    private void updateScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }


    /**
     * Like getScreenHeight, this refreshes both fields before returning.
     */
    private int getScreenWidth() {
        updateScreenSize();
        return screenWidth;
    }

    /**
     * Re-checks the network, so a retry while still offline does nothing. The image becomes a
     * square a fifth of the screen height, e.g. 384 pixels for 1920. The static setups on
     * AesDecryptor and SecureHttpClient run before the repository is built and loaded. The load
     * runs on an AsyncTask worker because loadChannels blocks while it waits.
     */
    public void initItemsAndStart(View view) {
        if (isNetworkAvailable()) {
            startImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.loadingpicture));
            startImage.getLayoutParams().height = screenHeight / 5;
            startImage.getLayoutParams().width = screenHeight / 5;
            offlineText.setVisibility(View.GONE);
            offlineButton.setVisibility(View.GONE);
            numberProgressBar = findViewById(R.id.number_progress_bar);
            numberProgressBar.setVisibility(View.VISIBLE);
            streamLauncher = new StreamLauncher(this);
            AesDecryptor.decryptionKey = this.getResources().getString(R.string.path);
            SecureHttpClient.configureSsl(this);
            channelRepository = new ChannelRepository(this);
            bookmarkStore = new BookmarkStore(this);
            AsyncTask.execute(() -> loadChannels());
        }
    }

    /**
     * Needs viewPager from applyThemeBackgrounds and drawerLayout from finishLoading. Leaving a
     * tab stops its video and hides its box, so a stream never keeps playing on a tab the user has
     * left.
     */
    private void setupToolbarAndTabs() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().show();

        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                clearSearch();
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPlayerViews();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                resetViews();
                if (videoBox != null) {
                    videoBox.setVisibility(View.GONE);
                }
                if (separator != null) {
                    separator.setVisibility(View.GONE);
                }
                clearSearch();
            }
        });
        // Links the toolbar's home icon to the drawer; syncState makes the icon match the drawer's
        // current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        tabLayout.setVisibility(View.VISIBLE);
        // Captured only here, which is why setScrollBehavior does nothing before this point.
        coordinatorParams = (CoordinatorLayout.LayoutParams) viewPager.getLayoutParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        startLayout = findViewById(R.id.startLayout);
        initStartScreen();
    }

    /**
     * Empty callback; banner loading does not wait for initialization to finish.
     */
    private static void onAdsInitialized(InitializationStatus status) {

    }

    /**
     * Runs on an AsyncTask worker. It blocks on join until InitThread has loaded the repository,
     * then posts finishLoading to the UI thread. If interrupted, finishLoading never runs and the
     * start screen stays up.
     */
    private void loadChannels() {
        Thread channelsThread = new InitThread(this);
        channelsThread.start();
        try {
            channelsThread.join();
            runOnUiThread(this::finishLoading);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: drawerLayout before applyThemeBackgrounds and the drawer toggle, and
     * viewPager from applyThemeBackgrounds before setupToolbarAndTabs. Bookmarks load before the
     * tabs are built, and receivers are registered before any playback request can arrive. Consent
     * is requested before ads start.
     */
    private void finishLoading() {
        contentLoaded = true;
        startLayout.setVisibility(View.GONE);
        drawerLayout = findViewById(R.id.drawer_layout);
        applyThemeBackgrounds();
        bookmarkStore.load();
        setupToolbarAndTabs();
        registerReceivers();
        setupPlayerViews();
        initConsent();
        initAds();
    }

    /**
     * Loads the banner right away and creates the interstitial loader; any exception is logged and
     * swallowed, so the channel list still works without ads.
     */
    private void initAds() {
        try {
            MobileAds.initialize(this, initializationStatus -> onAdsInitialized(initializationStatus));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
            interstitialLoader = new InterstitialLoader(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the player view still handles it after the
     * fullscreen check.
     */
    private boolean onVideoTouch(View view, MotionEvent motionEvent) {
        view.performClick();
        scheduleFullscreen();
        return false;
    }

    /**
     * Focus shows blue and no focus white, whatever the theme.
     */
    private void onVideoFocusChanged(View view, boolean isFocused) {
        view.setBackgroundColor(ContextCompat.getColor(this,
                isFocused ? R.color.colorBlueBackground : R.color.colorWhite));
    }

    /**
     * The form appears only when consent is required; the callback's error can be null, hence the
     * check in logAdError.
     */
    private void loadConsent() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, error -> logAdError(error));
    }

    private static void logAdError(FormError adError) {
        if (adError != null) {
            Log.w("INFO", String.format("%s: %s", adError.getErrorCode(), adError.getMessage()));
        }
    }

    /**
     * Used only as the failure callback of the consent update, so it reads the error without a
     * null check.
     */
    private static void logConsentError(FormError error) {
        Log.w("INFO", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                filterChannels(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String search) {
                filterChannels(search);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a new ExoPlayer on every call. With no referer, a URL containing "kratu/chunks.m3u8"
     * gets an HLS source with a fixed user agent, and any other URL gets the default setup. With a
     * referer, every HTTP request carries that user agent and a Referer header. AppConfig.referer
     * must not be null. Any failure shows the unavailable overlay.
     */
    private void playStream(String vidUri) {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        try {
            if (AppConfig.referer.isEmpty()) {
                if (!vidUri.contains("kratu/chunks.m3u8")) {
                    player = new ExoPlayer.Builder(this).build();
                }
                else {
                    dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("Mozilla/5.0");
                    player = new ExoPlayer.Builder(this)
                            .setMediaSourceFactory(new HlsMediaSource.Factory(dataSourceFactory))
                            .build();
                }
            } else {
                Map map = new HashMap();
                map.put("Referer", AppConfig.referer);
                dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent("Mozilla/5.0").setDefaultRequestProperties(map);
                player = new ExoPlayer.Builder(this)
                        .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                        .build();
            }
            // The listener is attached before prepare, so state and error callbacks from the first
            // load reach this activity.
            player.addListener(this);
            playerView.setPlayer(player);
            MediaItem mediaItem = MediaItem.fromUri(vidUri);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
        } catch ( Exception e) {
            showUnavailable();
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availablePlayerCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availablePlayerCommands);
    }

    /**
     * Empty override, so track changes are ignored.
     */
    @Override
    public void onTracksChanged(Tracks trackGroups) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        String causeContains = "";
        if (error != null && error.getCause() != null) {
            causeContains = error.getCause().toString();
        }
        if (causeContains.contains("Response code: 503")) {
            startPlayback();
        } else {
            if (causeContains.contains("Response code: 403") || causeContains.contains("Response code: 404")
                    || causeContains.contains("Failed to parse the playlist") || causeContains.contains("Source error")
                    || causeContains.contains("Loader$UnexpectedLoaderException") || causeContains.contains("IOException")) {
                showUnavailable();
            }
            spinKit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only once the player is ready does the spinner give way to the player view.
        if (playbackState == Player.STATE_READY) {
            spinKit.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.bookmarks) {
            tabLayout.getTabAt(2).select();
            return true;
        } else if (id == R.id.exitbutton) {
            exitApp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The video is reset before the ad covers the screen; with no ad loaded, playback starts at
     * once.
     */
    private void showInterstitialAd() {
        resetViews();
        if (interstitialLoader != null && interstitialLoader.interstitialAd != null) {
            interstitialLoader.interstitialAd.show(this);
        } else {
            startPlayback();
        }
    }

    /**
     * browserAdPending is set before resetViews runs, so resetViews leaves videoBox hidden while
     * the ad and the browser take over. The ad's dismissal and startPlayback clear the flag again.
     */
    private void showAdBeforeBrowser() {
        browserAdPending = true;
        // With no ad loaded, the browser opens straight away and the flag stays set until the next
        // startPlayback.
        if (interstitialLoader != null && interstitialLoader.interstitialAd != null) {
            resetViews();
            stopPlayback();
            interstitialLoader.interstitialAd.show(this);
        } else {
            openBrowserOnUi();
        }
    }

    /**
     * Hides the box, blanks the web view only if it was showing, and releases the player.
     */
    private void stopPlayback() {
        if (videoBox != null) {
            videoBox.setVisibility(View.GONE);
        }
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        }
        releasePlayer();
    }

    private void resetBackPress() {
        backPressPending = false;
    }

    /**
     * Empty; the dialog's positive button dismisses it by default.
     */
    private static void onDisclaimerOk(DialogInterface dialogInterface, int i) {

    }

    /**
     * Touches the views without null checks, so it needs setupPlayerViews to have run; callers
     * reach it through showUnavailable on the UI thread.
     */
    private void showChannelUnavailable() {
        spinKit.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        playerView.setVisibility(View.GONE);
        offairImage.setVisibility(View.VISIBLE);
        showToastOnUi("Цей канал зараз не доступний, спробуйте пізніше");
    }

    private void resetFullscreenPending() {
        fullscreenPending = false;
    }

    /**
     * Lets code on any thread show a toast.
     */
    private void showToastOnUi(String text) {
        runOnUiThread(() -> showToast(text));
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * In-app playback is stopped first so it does not keep running behind the browser. Failures to
     * start an activity for the URL are logged and ignored.
     */
    private void openInExternalBrowser() {
        resetViews();
        stopPlayback();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.streamUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWebUrl(String streamUrl) {
        if (streamUrl.contains("youtube.com")) {
            webView.getSettings().setUseWideViewPort(false);
            String data = "<html><head><style>iframe { position:fixed; top:0px; left:0px;"
                    + " bottom:0px; right:0px; width:100%; height:100%; border:none; margin:0; padding:0;"
                    + " overflow:hidden; z-index:999999;}</style></head><body><iframe class=\"youtube-player\""
                    + " type=\"text/html\" src=\"https://www.youtube.com/embed/"
                    + streamUrl.split("=")[1]
                    + "?autoplay=1&fs=0&rel=0&enablejsapi=1\"frameborder=\"0\""
                    + " allowfullscreen></iframe></body></html>";
            webView.loadData(data, "text/html", "utf-8");
        } else {
            webView.loadUrl(streamUrl);
        }
        webView.setVisibility(View.VISIBLE);
        spinKit.setVisibility(View.GONE);
    }

    /**
     * Runs on an AsyncTask worker started by startPlayback; StreamLauncher handles the link it
     * finds.
     */
    private void resolveYoutube(String streamUrl) {
        streamLauncher.findYoutubeLink(streamUrl);
    }

    /**
     * Re-binds the views first so the page loads into the current tab's web view; the load itself
     * is posted to the UI thread.
     */
    private void playInWebView(String streamUrl) {
        setupPlayerViews();
        runOnUiThread(() -> loadWebUrl(streamUrl));
    }

    /**
     * The old player is released before a new one is built on the UI thread.
     */
    private void playUrl(String streamUrl) {
        releasePlayer();
        runOnUiThread(() -> playStream(streamUrl));
    }

    private void startPlayback() {
        setupPlayerViews();
        resetViews();
        browserAdPending = false;
        videoLoading = true;
        String streamUrl = AppConfig.streamUrl;
        if (streamUrl != null) {
            if (streamUrl.contains("youtube")) {
                AsyncTask.execute(() -> resolveYoutube(streamUrl));
            } else if (streamUrl.contains("rivne1") && !streamUrl.contains("m3u8")) {
                streamLauncher.loadRivneInBackground(streamUrl);
            } else if (streamUrl.contains("channels.php?")) {
                streamLauncher.loadStreamInBackground(streamUrl);
            } else if (streamUrl.contains("broadcast.tv/player")) {
                playInWebView(streamUrl);
            } else {
                playUrl(streamUrl);
            }
        } else {
            showUnavailable();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent;
        int id = menuItem.getItemId();
        if (id == R.id.nav_home) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            Objects.requireNonNull(tab).select();
        } else if (id == R.id.nav_share) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Заціни крутий додаток для перегляду TV: https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");
            startActivity(intent);
        } else if (id == R.id.nav_rate_app) {
            // Tries the store app's market: URI first and falls back to the web page when no app
            // handles it.
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        } else if (id == R.id.nav_send) {
            // Builds a mailto URI with the app name as subject and an empty body, both
            // URI-encoded, and offers it through a chooser.
            String uriText = "mailto:feedback@mail.example" +
                    "?subject=" + Uri.encode("Додаток " + getResources().getString(R.string.app_name)) +
                    "&body=" + Uri.encode("");
            Uri uri = Uri.parse(uriText);
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent = Intent.createChooser(intent, "Надіслати листа...");
            startActivity(intent);
        } else if (id == R.id.nav_disclamer) {
            AlertDialog.Builder disclamer = new AlertDialog.Builder(this);
            disclamer.setMessage(R.string.disclamerText)
                    .setPositiveButton("OK", (dialogInterface, i) -> onDisclaimerOk(dialogInterface, i))
                    .setTitle(R.string.disclamer);
            disclamer.create();
            disclamer.show();
        } else if (id == R.id.nav_confident) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacypolicies.com/privacy/view/PRIVACY_POLICY_ID"));
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_exit) {
            exitApp();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Rebuilds the selected tab's list after a rotation; the genre tab uses refresh with the genre
     * map, and the other tabs use loadGenres with a flat channel map.
     */
    private void refreshChannelList() {
        switch (selectedTabPosition()) {
            case 0:
                new ChannelListView(this).loadGenres(currentTabView(), ChannelRepository.allChannels);
                break;
            case 1:
                new ChannelListView(this).refresh(currentTabView(), ChannelRepository.channelsByGenre);
                break;
            case 2:
                new ChannelListView(this).loadGenres(currentTabView(), BookmarkStore.bookmarks);
                break;
            default:
                break;
        }
    }

    /**
     * Registered once from finishLoading and removed in onDestroy. RECEIVER_NOT_EXPORTED limits
     * delivery to broadcasts from this app. Each action maps to one method of this activity.
     */
    private void registerReceivers() {
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startPlayback();
            }
        };
        IntentFilter playVideoFilter = new IntentFilter("playVideo");
        ContextCompat.registerReceiver(this, playReceiver, playVideoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        closeVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                releasePlayer();
            }
        };
        IntentFilter closeVideoFilter = new IntentFilter("closeVideo");
        ContextCompat.registerReceiver(this, closeVideoReceiver, closeVideoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        webViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The stream URL comes from the "videoUrl" extra.
                String streamUrl = intent.getStringExtra("videoUrl");
                playInWebView(streamUrl);
            }
        };
        IntentFilter webViewFilter = new IntentFilter("playInWebView");
        ContextCompat.registerReceiver(this, webViewReceiver, webViewFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        problemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showUnavailable();
            }
        };
        IntentFilter showProblemInfoFilter = new IntentFilter("showProblemInfo");
        ContextCompat.registerReceiver(this, problemReceiver, showProblemInfoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        adBrowserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showAdBeforeBrowser();
            }
        };
        IntentFilter showInterstitialAdBeforeBrowserFilter = new IntentFilter("showInterstitialAdBeforeBrowser");
        ContextCompat.registerReceiver(this, adBrowserReceiver, showInterstitialAdBeforeBrowserFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        openBrowserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openBrowserOnUi();
            }
        };
        IntentFilter openInBrowserFilter = new IntentFilter("openInBrowser");
        ContextCompat.registerReceiver(this, openBrowserReceiver, openInBrowserFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        interstitialAdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("*********");
                showInterstitialAd();
            }
        };
        IntentFilter showInterstitialAdFilter = new IntentFilter("showInterstitialAd");
        ContextCompat.registerReceiver(this, interstitialAdReceiver, showInterstitialAdFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        backPressedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBackPressed();
            }
        };
        IntentFilter onBackPressedFilter = new IntentFilter("onBackPressed");
        ContextCompat.registerReceiver(this, backPressedReceiver, onBackPressedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        orientationReceiver = new BroadcastReceiver() {
            // CurrentGenreActivity reports its orientation through this broadcast; a missing extra
            // is treated as portrait.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("isOrientationLandscape", false)) {
                    applyLandscapeLayout();
                } else {
                    showPlayerViews();
                }
            }
        };
        IntentFilter orientationFilter = new IntentFilter("onConfigurationChangedCurrentGenreActivity");
        ContextCompat.registerReceiver(this, orientationReceiver, orientationFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Hides the system bars, toolbar and tabs and removes scrolling so the video can fill the
     * screen. The ad, the list and the separator are hidden, with a black backdrop, only while a
     * player is visible and the device is online. A YouTube page gets a wide viewport here.
     */
    private void applyLandscapeLayout() {
        hideSystemUi();
        if (!isNetworkAvailable() && startImage != null) {
            startImage.setVisibility(View.GONE);
        }
        if (isPlayerVisible() && isNetworkAvailable()) {
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
            View[] views = new View[]{adView, nestedScrollView};
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            if (videoBox != null) {
                videoBox.setBackgroundColor(Color.BLACK);
            }
        }
        hideToolbar();
        hideTabLayout();
        setScrollBehavior(null);
        if (AppConfig.streamUrl != null && AppConfig.streamUrl.contains("youtube") && webView != null) {
            webView.getSettings().setUseWideViewPort(true);
        }
    }

    /**
     * Lets receivers and other callers open the browser from any thread.
     */
    private void openBrowserOnUi() {
        runOnUiThread(() -> openInExternalBrowser());
    }

    @Override
    public void onDestroy() {
        try {
            if (playReceiver != null) {
                unregisterReceiver(playReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (closeVideoReceiver != null) {
                unregisterReceiver(closeVideoReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (webViewReceiver != null) {
                unregisterReceiver(webViewReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (problemReceiver != null) {
                unregisterReceiver(problemReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (adBrowserReceiver != null) {
                unregisterReceiver(adBrowserReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (openBrowserReceiver != null) {
                unregisterReceiver(openBrowserReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (interstitialAdReceiver != null) {
                unregisterReceiver(interstitialAdReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (backPressedReceiver != null) {
                unregisterReceiver(backPressedReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (orientationReceiver != null) {
                unregisterReceiver(orientationReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {
            if (videoBox != null && videoBox.getVisibility() == View.VISIBLE && AppConfig.streamUrl != null && player == null) {
                startPlayback();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                applyLandscapeLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                showPlayerViews();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                break;
            default:
                return;
        }
        refreshChannelList();
    }

    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean enabled) {
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onIsLoadingChanged(boolean enabled) {
        Player.Listener.super.onIsLoadingChanged(enabled);
    }

    // The player no longer reports processed seeks; nothing calls this.
    public void onSeekProcessed() {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean enabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(enabled);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
        Player.Listener.super.onIsPlayingChanged(playing);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }


}
