// Stand-in for the Google Mobile Ads SDK's internal rewarded-ad loader, under the name that
// RewardedAdLoadTask calls: it hands the callback a blank ad.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class ld0 {

    public ld0(Context context, String adUnitId) {
    }

    /** Like the SDK, loads only on the main thread. */
    public void d(AdRequest request, RewardedAdLoadCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("The ad must be loaded on the main UI thread.");
        }
        callback.onAdLoaded(new RewardedAd());
    }
}
