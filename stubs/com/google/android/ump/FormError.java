/*
 * Stand-in for the Google User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which cannot be had here. Only the members this app calls exist. It answers as a region where no
 * consent is required: ads may be requested and no form is ever shown.
 */
package com.google.android.ump;

/**
 * An error from a consent information update or a consent form.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
