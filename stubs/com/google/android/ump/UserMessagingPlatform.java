/*
 * Stand-in for the Google User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which cannot be had here. Only the members this app calls exist. It answers as a region where no
 * consent is required: ads may be requested and no form is ever shown.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Entry point of the consent SDK. All callbacks are posted to the main looper, as the real SDK
 * delivers them on the main thread. The privacy options requirement is NOT_REQUIRED unless a test
 * sets it with setPrivacyOptionsRequirementStatus.
 */
public final class UserMessagingPlatform {

    private static volatile ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus =
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    private static final ConsentInformation consentInformation = new ConsentInformation() {
        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return privacyOptionsRequirementStatus;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                             OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            // Nothing to fetch: the update always succeeds.
            if (onConsentInfoUpdateSuccessListener != null) {
                postToMain(onConsentInfoUpdateSuccessListener::onConsentInfoUpdateSuccess);
            }
        }
    };

    private UserMessagingPlatform() {
    }

    /** The app-wide consent information; the same object for every context. */
    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /**
     * Consent is never required here, so no form is shown and the listener is called with null.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        dismissed(onConsentFormDismissedListener);
    }

    /**
     * Shows the privacy options form. When the status is REQUIRED the (empty) form counts as
     * shown and dismissed at once; otherwise there is nothing to show. Either way the listener is
     * called with null.
     */
    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        dismissed(onConsentFormDismissedListener);
    }

    /** For tests: what ConsentInformation.getPrivacyOptionsRequirementStatus() answers. */
    public static void setPrivacyOptionsRequirementStatus(ConsentInformation.PrivacyOptionsRequirementStatus status) {
        privacyOptionsRequirementStatus = status != null
                ? status : ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    private static void dismissed(ConsentForm.OnConsentFormDismissedListener listener) {
        if (listener != null) {
            postToMain(() -> listener.onConsentFormDismissed(null));
        }
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
