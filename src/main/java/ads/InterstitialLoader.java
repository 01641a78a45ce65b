package ads;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talmetro.uatv.FullscreenActivity;

/**
 * Keeps one interstitial loaded. The screens show it; its dismissal hands on with "openInBrowser"
 * while a browser ad is pending, else "playVideo", clears that flag, and loads the next one.
 */
public class InterstitialLoader {

    /** The ads SDK's sample interstitial unit. */
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public InterstitialAd interstitialAd;

    private final Context context;

    public InterstitialLoader(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        InterstitialAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        String action = FullscreenActivity.browserAdPending ? "openInBrowser" : "playVideo";
                        FullscreenActivity.browserAdPending = false;
                        context.sendBroadcast(new Intent(action));
                        load();
                    }
                });
            }
        });
    }
}
