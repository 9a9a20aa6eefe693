/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), whose public
 * API (play-services-ads-api) cannot be had here. Only the members this app calls exist. There is
 * no ad server: AdView.loadAd reports a LoadAdError to its AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view. Without an ad server it stays empty: loadAd reports a LoadAdError to the AdListener.
 */
public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Calls back at once, and throws NullPointerException when no listener is set; the SDK
        // loads asynchronously.
        adListener.onAdFailedToLoad(new LoadAdError());
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
