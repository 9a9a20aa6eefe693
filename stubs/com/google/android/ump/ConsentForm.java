/*
 * Stand-in for the Google User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which cannot be had here. Only the members this app calls exist. It answers as a region where no
 * consent is required: ads may be requested and no form is ever shown.
 */
package com.google.android.ump;

/**
 * A consent form. The stand-in never builds one; only its dismiss listener type is used.
 */
public interface ConsentForm {

    /**
     * Called when a form was dismissed, or right away when none had to be shown. formError is
     * null unless something went wrong.
     */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
