// Stand-in for the User Messaging Platform's consent information: every update succeeds.
package com.google.android.ump;

import android.app.Activity;

/**
 * Calls onSuccess at once and never calls onFailure, unlike the platform, which can fail the
 * update.
 */
public class ConsentInformation {

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
