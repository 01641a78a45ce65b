/*
 * WebView whose constructor swaps in a context made by createConfigurationContext over a new
 * default Configuration when the device runs API 21 or 22; on any other level it passes the given
 * context on unchanged.
 */
package com.talmetro.uatv.Tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    /**
     * Static because it runs inside the super(...) call, before the instance exists.
     */
    private static Context createCompatContext(Context baseContext) {
        int sdkVersion = Build.VERSION.SDK_INT;
        return (Build.VERSION_CODES.LOLLIPOP == sdkVersion || Build.VERSION_CODES.LOLLIPOP_MR1 == sdkVersion)
                ? baseContext.createConfigurationContext(new Configuration())
                : baseContext;
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }
}
