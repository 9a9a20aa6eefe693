/*
 * Stand-in for the Google User Messaging Platform SDK (com.google.android.ump:user-messaging-platform),
 * which cannot be had here. Only the members this app calls exist. It answers as a region where no
 * consent is required: ads may be requested and no form is ever shown.
 */
package com.google.android.ump;

import android.content.Context;

/**
 * Debug settings of a consent request. The stand-in has no debug options to set.
 */
public class ConsentDebugSettings {

    public static class Builder {
        public Builder(Context context) {
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings();
        }
    }
}
