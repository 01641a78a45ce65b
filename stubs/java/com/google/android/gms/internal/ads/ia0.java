// Stand-in for the Google Mobile Ads SDK's internal error reporter, under the names that
// RewardedAdLoadTask calls: it logs the error under its tag.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public class ia0 {

    public static ia0 c(Context context) {
        return new ia0();
    }

    public void a(Throwable error, String tag) {
        Log.e(tag, "Ads error", error);
    }
}
