/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), whose public
 * API (play-services-ads-api) cannot be had here. Only the members this app calls exist. There is
 * no ad server: AdView.loadAd always reports a LoadAdError (no fill) to its AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The size of a banner in dp.
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored adaptive banner of the given width (dp) for the current orientation: its height
     * is 15% of the screen height, kept between 50 and 90 dp (and never above the screen height).
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        Configuration configuration = context.getResources().getConfiguration();
        int screenHeightDp = configuration.screenHeightDp;
        if (screenHeightDp <= 0) {
            float density = context.getResources().getDisplayMetrics().density;
            screenHeightDp = Math.round(context.getResources().getDisplayMetrics().heightPixels / density);
        }
        int height = Math.round(screenHeightDp * 0.15f);
        height = Math.max(50, Math.min(90, height));
        if (screenHeightDp > 0) {
            height = Math.min(height, screenHeightDp);
        }
        return new AdSize(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
