/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), whose public
 * API (play-services-ads-api) cannot be had here. Only the members this app calls exist. There is
 * no ad server: AdView.loadAd reports a LoadAdError to its AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

/**
 * SDK entry point. initialize() reports no adapters; the request configuration is not kept.
 */
public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back at once; the SDK calls back after initializing asynchronously.
        listener.onInitializationComplete(Collections::emptyMap);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
