/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), whose public
 * API (play-services-ads-api) cannot be had here. Only the members this app calls exist. There is
 * no ad server: AdView.loadAd always reports a LoadAdError (no fill) to its AdListener.
 */
package com.google.android.gms.ads;

import java.util.Locale;

/**
 * Why an ad request failed: a code (see AdRequest.ERROR_CODE_*), a message and the error domain.
 */
public final class LoadAdError {
    static final String MOBILE_ADS_DOMAIN = "com.google.android.gms.ads";

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The error as a small JSON object, the way the SDK prints it. */
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "{\"Code\":%d,\"Message\":\"%s\",\"Domain\":\"%s\",\"Cause\":\"null\"}",
                code, escape(message), escape(domain));
    }

    private static String escape(String s) {
        if (s == null) {
            return "null";
        }
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
