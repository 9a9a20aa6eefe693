/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), whose public
 * API (play-services-ads-api) cannot be had here. Only the members this app calls exist. There is
 * no ad server: AdView.loadAd reports a LoadAdError to its AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The size of a banner; the stand-in's AdView does not read it.
 */
public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Both arguments are ignored; the SDK sizes the banner from them.
        return new AdSize();
    }
}
