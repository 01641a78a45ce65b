/*
 * Shows the channels of one genre, handed over in the launching intent as a map, as a list that
 * ChannelListView draws into the currentFragment view. The current_theme preference picks the
 * colours of that view and of the action bar, and the view is also published in
 * FullscreenActivity.genreViews. A setFullScreenInCurrentGenreActivity broadcast hides the
 * toolbar, locks landscape and goes fullscreen. A rotation rebuilds the list and reports the new
 * orientation by broadcast. Back and up both go through handleBackNavigation, which sends a
 * broadcast instead of closing while FullscreenActivity.videoLoading is set.
 */
package com.talmetro.uatv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import catalog.Channel;

import ixsanix.ChannelListView;

public class CurrentGenreActivity extends AppCompatActivity {

    /**
     * Read in onCreate before super.onCreate and compared to the dark and light strings; a value
     * matching neither leaves the default colours.
     */
    private String theme;
    private Toolbar toolbar;
    // Receivers
    private BroadcastReceiver genreReceiver;
    private View contentView;
    /**
     * Sorted channels kept from onCreate so onConfigurationChanged can rebuild the list without
     * reading the intent again; null until onCreate builds it.
     */
    private List<Channel> channels;

    private AdView adView;


    /**
     * While FullscreenActivity.videoLoading is true the screen stays open and only an
     * onBackPressed broadcast goes out; otherwise the default back handling closes the activity.
     * It calls super.onBackPressed directly, since calling this class's onBackPressed would come
     * straight back here without end.
     */
    private void handleBackNavigation() {
        if (FullscreenActivity.videoLoading) {
            sendBroadcast(new Intent("onBackPressed"));
        } else {
            super.onBackPressed();
        }
    }


    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // adView is looked up here, so it stays null until onCreate reaches loadAd; hideViews and
        // onConfigurationChanged check it for null.
        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }




    /**
     * Reads the platform's config_showNavigationBar bool; getIdentifier returns 0 when no such
     * resource exists, which counts as no bar, and any lookup failure also gives false.
     */
    private boolean hasNavigationBar(Resources resources) {
        try {
            int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            return resourceId > 0 && resources.getBoolean(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void registerFullscreenReceiver() {
        genreReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hideViews(true);
            }
        };

        // Registered in onCreate and unregistered in onDestroy; the receiver passes true, so this
        // path also forces landscape.
        IntentFilter intentFilter = new IntentFilter("setFullScreenInCurrentGenreActivity");
        ContextCompat.registerReceiver(this, genreReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void enterFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (hasNavigationBar(getResources())) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * lockOrientation is true from the broadcast, which must force landscape, and false from
     * onConfigurationChanged, where the device has already turned. The ad is hidden only while a
     * video loads; onBackPressed shows it again.
     */
    private void hideViews(boolean lockOrientation) {
        if (toolbar != null) toolbar.setVisibility(View.GONE);
        if (FullscreenActivity.videoLoading) {
            if (adView != null) adView.setVisibility(View.GONE);
        }
        if (lockOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        enterFullscreen();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().show();

        // Same dark or light choice as for contentView in onCreate; with neither match the action
        // bar keeps the colour its theme gives it.
        if (theme.equals(getResources().getString(R.string.dark))) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorBlackBackGround)));
        } else if (theme.equals(getResources().getString(R.string.light))) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("currentGenre"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackNavigation();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Restores the portrait UI that hideViews took away; handleBackNavigation then closes the
        // screen or, while a video loads, only broadcasts.
        if (toolbar != null) toolbar.setVisibility(View.VISIBLE);

        // Release the orientation lock when leaving landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Show ad if hidden
        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
        }

        handleBackNavigation();
    }


    /**
     * The channel list is rebuilt from the cached channels for both orientations. Other orientation
     * values skip both branches but are still broadcast.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stays false for portrait and for any other orientation value, so the broadcast then
        // reports not landscape.
        boolean isLandscape = false;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            // false, because the orientation is already landscape, so only the toolbar, the ad and
            // the system bars are hidden.
            hideViews(false);

            if (channels != null) {
                // A new ChannelListView draws the list again into the same contentView for the new
                // screen shape.
                new ChannelListView(this).buildChannelList(channels, contentView);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (toolbar != null) toolbar.setVisibility(View.VISIBLE);

            getSupportActionBar().show();

            if (adView != null) adView.setVisibility(View.VISIBLE);

            // Exit fullscreen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clearing FLAG_FULLSCREEN and setting only LAYOUT_STABLE undoes what enterFullscreen
            // set.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (channels != null) {
                new ChannelListView(this).buildChannelList(channels, contentView);
            }
        }

        // Broadcast the new orientation
        Intent intent = new Intent("onConfigurationChangedCurrentGenreActivity")
                .putExtra("isOrientationLandscape", isLandscape);
        // Sent before super.onConfigurationChanged; isOrientationLandscape is true only for
        // landscape.
        sendBroadcast(intent);

        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before super.onCreate and used below for the background and toolbar colours;
        // defaults to light when unset.
        theme = sharedPreferences.getString("current_theme", "light");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_genres);


        // The list container is found inside the window's content root; the layout must contain
        // currentFragment, or the calls on contentView below fail.
        contentView = getWindow().getDecorView()
                .findViewById(android.R.id.content)
                .findViewById(R.id.currentFragment);


        if (theme.equals(getResources().getString(R.string.dark))) {
            contentView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlackBackGround));
        } else if (theme.equals(getResources().getString(R.string.light))) {
            contentView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        }

        FullscreenActivity.genreViews.put("currentGenreView", contentView);

        setupToolbar();
        // Runs after setupToolbar, so the toolbar that a fullscreen broadcast hides already
        // exists.
        registerFullscreenReceiver();

        // Load channels and setup list
        @SuppressWarnings("unchecked")
        HashMap<String, Channel> genreMap =
                (HashMap<String, Channel>) getIntent().getSerializableExtra("currentGenreMap");

        // TreeMap sorts by channel title, so rows come in key order and not HashMap order. For
        // example, keys "b", "a" give values a, then b.
        channels = new ArrayList<>(new TreeMap<>(genreMap).values());
        // Needs the currentGenreMap extra: a null map already makes the TreeMap copy above throw.
        new ChannelListView(this).buildChannelList(channels, contentView);

        loadAd();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps that from stopping super.onDestroy.
        try {
            if (genreReceiver != null) {
                unregisterReceiver(genreReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
