/*
 * Abstract subclass of the Mobile Ads rewarded-ad load callback with no members of its own; it is
 * the callback type RewardedAdLoadTask takes.
 */
package rewardedads;

public abstract class RewardedAdBase extends com.google.android.gms.ads.rewarded.RewardedAdLoadCallback {
}
