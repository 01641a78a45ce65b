// Stand-in for the Google Mobile Ads SDK's rewarded ad: a blank ad.
package com.google.android.gms.ads.rewarded;

public class RewardedAd {
}
