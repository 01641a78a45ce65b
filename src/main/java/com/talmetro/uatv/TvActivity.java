/*
 * Activity for the TV layout that shows a progress bar and text until a hideProgressBar broadcast
 * arrives; LeanbackBrowseFragment's load task sends that action when it finishes. A
 * showProblemInfo broadcast shows a short toast. Both receivers are registered in onCreate and
 * released in onDestroy. Leaving takes two back presses within two seconds, and finishAffinity
 * then also closes the activities below this one that share its affinity.
 */
package com.talmetro.uatv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public class TvActivity extends FragmentActivity {

    /**
     * Set by the first back press and cleared by resetBackPressed 2000 ms later.
     */
    private boolean backPressedOnce = false;

    // Receivers
    private BroadcastReceiver hideProgressReceiver;
    private BroadcastReceiver problemInfoReceiver;
    public ProgressBar progressBar;
    public TextView progressText;



    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }
    private void resetBackPressed() {
        backPressedOnce = false;
    }

    private void showProblemInfo() {
        Toast.makeText(this, "Виникла проблема з відтворенням цього каналу",
                Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 0 s and 1.5 s leave; with presses at 0 s and 2.5 s the flag is
        // already reset, so the second press only shows the toast again.
        if (backPressedOnce) {
            super.onBackPressed();
            finishAffinity();
            return;
        }

        backPressedOnce = true;
        // The no-argument Handler binds to the looper of this thread, the main thread, so the
        // reset runs on the UI thread.
        Handler handler =  new Handler();
        handler.postDelayed(this::resetBackPressed, 2000);

        Toast.makeText(this, "Натисніть ще раз для закриття програми", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        // Initialize progress bar
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressBarText);

        // Setup hide progress receiver
        hideProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hideProgress();
            }
        };
        IntentFilter hideProgressFilter = new IntentFilter("hideProgressBar");
        // Exported registration, paired with unregisterReceiver in onDestroy.
        ContextCompat.registerReceiver(this, hideProgressReceiver,
                hideProgressFilter, ContextCompat.RECEIVER_EXPORTED);

        // Setup problem info receiver
        problemInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showProblemInfo();
            }
        };
        IntentFilter problemInfoFilter = new IntentFilter("showProblemInfo");
        ContextCompat.registerReceiver(this, problemInfoReceiver,
                problemInfoFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (hideProgressReceiver != null) {
                unregisterReceiver(hideProgressReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Separate try blocks, so a failure on one receiver still lets the other be released.
        try {
            if (problemInfoReceiver != null) {
                unregisterReceiver(problemInfoReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
