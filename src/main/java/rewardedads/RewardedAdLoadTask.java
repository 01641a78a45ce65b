/*
 * Runnable whose context, ad unit id, ad request and callback are fixed at construction. run
 * builds an ld0 from the context and ad unit id, then calls d on it with the request's a() value
 * and the callback. An IllegalStateException thrown there is caught and handed to ia0 with the
 * label "RewardedAd.load", so it does not escape run.
 */
package rewardedads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.internal.ads.ia0;
import com.google.android.gms.internal.ads.ld0;

public final class RewardedAdLoadTask implements Runnable {

    public final RewardedAdBase callback;
    public final Context context;
    public final String adUnitId;
    public final AdRequest request;

    public RewardedAdLoadTask(Context context, String adUnitId, AdRequest request, RewardedAdBase callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            ld0 rewarded = new ld0(context, adUnitId);
            rewarded.d(request.a(), callback);
        } catch (final IllegalStateException e) {
            ia0.c(context).a(e, "RewardedAd.load");
        }
    }

}
