/*
 * Only inflates the playback_screen_tv layout; the Channel extra it was started with stays in its
 * intent, where PlaybackFragment reads it from its host.
 */
package com.talmetro.uatv.View.TV;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talmetro.uatv.R;

public class PlaybackActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_screen_tv);
    }
}
