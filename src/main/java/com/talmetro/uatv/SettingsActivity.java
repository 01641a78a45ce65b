/*
 * Settings screen that puts PreferencesFragment in place of the content view, with night mode and
 * action bar colour taken from the current_theme preference. While started it listens to the
 * default preferences. Any change sets IF_THEME_SET_MANUALLY to true, applies night mode and
 * recreates the activity, so onCreate reads the theme again.
 */
package com.talmetro.uatv;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import ixsanix.PreferencesFragment;

public class SettingsActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Read once per onCreate; a recreate reads it afresh.
     */
    private String currentTheme;

    /**
     * Values other than the dark or light string leave the default night mode as it was.
     */
    private void applyNightMode(String theme) {
        if (theme.equals(getResources().getString(R.string.dark))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (theme.equals(getResources().getString(R.string.light))) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void applyToolbarColor() {
        if (currentTheme.equals(getResources().getString(R.string.dark))) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorBlackBackGround)));
        } else if (currentTheme.equals(getResources().getString(R.string.light))) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary)));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true whether or not super handled the up navigation.
        super.onSupportNavigateUp();
        return true;
    }

    @Override
    public void onBackPressed() {
        onSupportNavigateUp();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        currentTheme = sharedPreferences.getString("current_theme", "light");

        // Set before super.onCreate, so the activity is created in the chosen mode.
        applyNightMode(currentTheme);

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because it works on the support action bar.
        applyToolbarColor();

        FragmentTransaction tx =
                getSupportFragmentManager().beginTransaction();

        tx.replace(android.R.id.content, new PreferencesFragment())
                .commit();
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IF_THEME_SET_MANUALLY", true);
        editor.apply();

        applyNightMode(currentTheme);

        // recreate restarts the activity, so onStop unregisters and onStart registers the listener
        // again, and onCreate reads current_theme afresh.
        recreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so changes made while the screen is hidden
        // do not reach it.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
    }
}
