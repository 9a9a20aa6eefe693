/*
 * Shows a dialog-style screen that closes through the dismiss button, the close layout or the back
 * key, and hosts an anchored adaptive banner ad below its content. onCreate wires the close paths
 * and logs the consent state held by ConsentManager. onStart starts ads SDK initialization on a
 * background thread, sets the test device configuration, and posts a consent check to the ad
 * container; the check calls loadBannerAd only when ads may be requested. The adView field is
 * shared by the lifecycle callbacks, which pause, resume or destroy it only once a banner exists
 * and ignore any exception it throws.
 */
package com.tordaro.smartdday.activities;

import app.date.StorageDirs;
import app.date.ConsentManager;
import app.date.Logger;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.tordaro.smartdday.R;

import java.util.Locale;
import java.util.Map;

public class BackupGuideDialogActivity extends AppCompatActivity implements View.OnClickListener  {
    private AdView adView;
    private FrameLayout adContainer;
    LinearLayout closeLayout;
    private ConsentManager consentManager;
    TextView dismissButton;

    @Override
    public void onClick(View view) {
        // Both close views share this one handler; clicks from views with any other id do nothing.
        int id = view.getId();
        if (id == R.id.btnDismiss || id == R.id.lnDialoghColse) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_guide_dialog);

        dismissButton = findViewById(R.id.btnDismiss);
        dismissButton.setOnClickListener(this);

        closeLayout = findViewById(R.id.lnDialoghColse);
        closeLayout.setOnClickListener(this);

        // Passing true makes the callback enabled from the start, so back always finishes this
        // screen instead of running the default back handling.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        // Registering with this activity as the lifecycle owner ties the callback to the
        // activity's lifecycle, so it is dropped when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

        // The manager is obtained with the application context; the same instance is read later by
        // checkConsentStatus to decide whether to load a banner.
        consentManager = ConsentManager.getInstance(getApplicationContext());
        Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onCreate()" + " ADS UMP SDK:" + "isGDPR()->" + consentManager.isGdprApplies(getApplicationContext()));
        Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onCreate()" + " ADS UMP SDK:" + "canRequestAds()->" + consentManager.canRequestAds());
        Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onCreate()" + " ADS UMP SDK:" + "isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onDestroy()");
        if (adView != null) {
            try {
                // The banner is released before super.onDestroy, and any exception from it is
                // swallowed so teardown always continues.
                adView.destroy();
            } catch (Exception e) { }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onPause()");
        if (adView != null) {
            try {
                // Pausing after super.onPause stops banner activity while the screen is hidden;
                // the resume path below mirrors it.
                adView.pause();
            } catch (Exception e) { }
        }
    }

    @Override
    protected void onResume() {
        Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onResume()");
        super.onResume();
        if (adView != null) {
            try {
                adView.resume();
            } catch (Exception e) { }
        }
    }

    @Override
    protected void onStart() {
        Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onStart()");
        super.onStart();

        // Initialization runs off the UI thread, and the banner load below does not wait for it to
        // finish.
        new Thread(
                () -> {
                    initializeMobileAds();
                }
        ).start();

        // The configuration is applied globally before the posted consent check runs, so the
        // banner request made from it is covered by the test device ids.
        RequestConfiguration requestConfiguration =
                new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        adContainer = findViewById(R.id.ad_adview_layout);
        // Posting queues the check on the UI thread after the current work, so by then the
        // container usually has a measured width for calculateAdSize. Because onStart runs on
        // every return to the foreground, a new banner is built each time.
        adContainer.post(
                () -> {
                    checkConsentStatus();
                }
        );

    }

    private void checkConsentStatus() {
        // The container is made visible before consent is checked, so it stays shown but empty
        // when ads may not be requested or loading fails.
        adContainer.setVisibility(View.VISIBLE);
        try {
            Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onCreate() run() UMP SDK:" + "isGDPR()->" + consentManager.isGdprApplies(getApplicationContext()));
            Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onCreate() run() UMP SDK:" + "canRequestAds()->" + consentManager.canRequestAds());
            Logger.logInfo("BackupGuideDialogActivity", "DDAY", "onCreate() run() UMP SDK:" + "isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());

            // When canRequestAds is false no banner is created, and any exception from the manager
            // is logged instead of crashing the screen.
            if (consentManager.canRequestAds()) {
                loadBannerAd();
            }
        } catch (Exception e) {
            Logger.logError("BackupGuideDialogActivity", "DDAY", e);
        }
    }

    private void loadBannerAd() {
        try {
            Logger.logInfo("BackupGuideDialogActivity", "DDAY", "ads loadBanner() 호출됨");

            // The banner of an earlier start is destroyed before it is replaced.
            if (adView != null) adView.destroy();
            adView = new AdView(getApplicationContext());
            // Each call builds a new AdView, so listener, size and unit id are set again on every
            // load.
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // Clearing the container first leaves exactly one banner in it.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // Every callback only logs, so a failed load leaves the container empty with no retry.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    Logger.logInfo("BackupGuideDialogActivity", "DDAY", "ads loadBanner() - onAdClicked()");
                }

                @Override
                public void onAdClosed() {
                    Logger.logInfo("BackupGuideDialogActivity", "DDAY", "ads loadBanner() - onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Logger.logInfo("BackupGuideDialogActivity", "DDAY", "ads loadBanner() - onAdFailedToLoad() " + "광고로드에러 adError:" + adError);
                }

                @Override
                public void onAdImpression() {
                    Logger.logInfo("BackupGuideDialogActivity", "DDAY", "ads loadBanner() - onAdImpression()");
                }

                @Override
                public void onAdLoaded() {
                    Logger.logInfo("BackupGuideDialogActivity", "DDAY", "ads loadBanner() - onAdLoaded() : 광고로드됨");
                }

                @Override
                public void onAdOpened() {
                    Logger.logInfo("BackupGuideDialogActivity", "DDAY", "ads loadBanner() - onAdOpened()");
                }
            });

            // The size has to be set before loadAd; it is computed from the container width at
            // this moment.
            AdSize adSize = calculateAdSize();
            adView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Any exception while building or loading the banner is swallowed without logging.
            adView.loadAd(adRequest);
        } catch (Exception e) { }
    }

    private AdSize calculateAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // fall back to the screen width while the container is not laid out yet
        float adWidthPixels = adContainer.getWidth();
        if(adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels are converted to density-independent units and truncated, e.g. 1080 px at density
        // 3.0 gives 360, and 1081 px also gives 360.
        int adWidth = (int) (adWidthPixels/density);

        // The SDK picks the banner height that fits this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    private void initializeMobileAds() {
        MobileAds.initialize(getApplicationContext(),
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        // Each adapter's description and latency are logged; an exception for one
                        // entry, such as a null status, is logged and the loop moves on to the
                        // next.
                        for (String adapterClass : statusMap.keySet()) {
                            try {
                                AdapterStatus status = statusMap.get(adapterClass);
                                Logger.logInfo("BackupGuideDialogActivity", "DDAY", String.format(
                                        Locale.ENGLISH,
                                        "onCreate() ads Adapter name: %s, Description: %s, Latency: %d",
                                        adapterClass, status.getDescription(), status.getLatency()));
                            } catch (Exception e) {
                                Logger.logError("BackupGuideDialogActivity", "DDAY", e);
                            }
                        }
                    }
                }
        );
    }
}
