/*
 * Stand-in for the Google User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which cannot be had here. Only the members this app calls exist. It answers as a region where no
 * consent is required: ads may be requested and no form is ever shown.
 */
package com.google.android.ump;

/**
 * An error from a consent information update or a consent form; the stand-in never makes one.
 */
public interface FormError {

    int getErrorCode();

    String getMessage();
}
