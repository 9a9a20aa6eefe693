/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), whose public
 * API (play-services-ads-api) cannot be had here. Only the members this app calls exist. There is
 * no ad server: AdView.loadAd always reports a LoadAdError (no fill) to its AdListener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/**
 * SDK entry point. initialize() reports, on the main looper, one adapter (the SDK itself) that is
 * NOT_READY because there is no ad server here.
 */
public final class MobileAds {
    static final String SDK_ADAPTER_NAME = "com.google.android.gms.ads.MobileAds";

    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final AdapterStatus sdkStatus = new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.NOT_READY;
            }

            @Override
            public String getDescription() {
                return "Stand-in Mobile Ads SDK: no ad server here";
            }

            @Override
            public int getLatency() {
                return 0;
            }
        };
        final Map<String, AdapterStatus> statusMap = Collections.singletonMap(SDK_ADAPTER_NAME, sdkStatus);
        final InitializationStatus status = () -> statusMap;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Null passed to setRequestConfiguration.");
        }
        requestConfiguration = configuration;
    }
}
