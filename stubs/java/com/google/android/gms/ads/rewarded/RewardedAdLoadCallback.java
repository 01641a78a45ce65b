// Stand-in for the Google Mobile Ads SDK's rewarded load callback.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd ad) {
    }
}
