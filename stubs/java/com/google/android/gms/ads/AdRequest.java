// Stand-in for the Google Mobile Ads SDK's ad request.
package com.google.android.gms.ads;

public class AdRequest {

    /** The request as the SDK's loaders take it; the stand-in has no other form. */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
