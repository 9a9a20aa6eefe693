/*
 * Shows the about screen: version name, contact and social links, privacy policy and permissions
 * links, an update button and an adaptive banner ad. onViewCreated adds a share menu, starts
 * Mobile Ads SDK initialization on a new thread and sets the test device ids. It then posts
 * loadAdsIfAllowed to the ad container, which requests a banner only when the consent manager
 * allows ads. onResume, onPause and onDestroy pass the lifecycle on to the current AdView.
 * onResume also wires the link views to onClick, which opens URLs, writes a support email or
 * starts the update check.
 */
package app.ui;

import app.date.AppLinks;
import app.date.CommonUtils;
import app.date.ConsentManager;
import app.date.Logger;
import app.date.StorageDirs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ProgramInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Application context set in onViewCreated; onResume reads it for the package manager, so it
	 * depends on onViewCreated having run first.
	 */
	Context appContext = null;


	/**
	 * Current banner, replaced on each loadBannerAd call; null until the first ad is requested,
	 * which the lifecycle methods check before using it.
	 */
	private AdView adView;
	/**
	 * Found in onViewCreated; getAdSize and loadAdsIfAllowed run only after that and assume it is
	 * non-null.
	 */
	private FrameLayout adContainer;

	private ConsentManager consentManager;


	/**
	 * Converts the ad width from pixels to density-independent pixels for the adaptive size call.
	 * For example, a 1080 px container at density 2.75 gives (int)(1080 / 2.75) = 392 dp.
	 */
	private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        // Width is 0 until the container has been laid out, so the full display width is used in
        // its place.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth);
    }

	/**
	 * Runs on the thread started in onViewCreated. The completion callback logs each adapter's
	 * description and latency, and an error for one adapter is logged without stopping the rest.
	 */
	private void initializeAds() {
		// Initialize the Google Mobile Ads SDK on a background thread.
        MobileAds.initialize(requireContext(), initializationStatus -> {
			Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                try {
					AdapterStatus status = statusMap.get(adapterClass);
					Logger.logInfo("ProgramInfoFragment", "DDAY", String.format(
                            Locale.ENGLISH,
                            "onCreate() ads Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                } catch (Exception e) {Logger.logError("ProgramInfoFragment", "DDAY", e);}
			}
		});
	}

	private void loadAdsIfAllowed() {
		// The container becomes visible before the consent check, so it is shown but left empty
		// when ads may not be requested.
		adContainer.setVisibility(View.VISIBLE);
		// Load banner ads
		try {
			Logger.logInfo("ProgramInfoFragment", "DDAY", "onCreate() run() UMP SDK:isGDPR()->"+consentManager.isGdprApplies(requireContext()));
			Logger.logInfo("ProgramInfoFragment", "DDAY", "onCreate() run() UMP SDK:canRequestAds()->"+consentManager.canRequestAds());
			Logger.logInfo("ProgramInfoFragment", "DDAY", "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->"+consentManager.isPrivacyOptionsRequired());

			// Consent state comes from the consent manager fetched in onCreate; with no
			// permission, no AdView is created at all.
			if (consentManager.canRequestAds()) {
				loadBannerAd();
			}
		} catch (Exception e) {Logger.logError("ProgramInfoFragment", "DDAY", e);}
	}

	private void loadBannerAd() {
		// An exception anywhere in building, sizing or loading the banner is caught and dropped
		// without logging.
		try {

			Logger.logInfo("ProgramInfoFragment", "DDAY", "ads loadBanner() 호출됨");

			// A new AdView is made on every call; the one it replaces is destroyed. removeAllViews
			// keeps just one banner in the container.
			if (adView != null) {
				adView.destroy();
			}
			adView = new AdView(requireContext());
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adContainer.removeAllViews();
			adContainer.addView(adView);
			// Every callback here only logs; none of them changes the container or retries a
			// failed load.
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdClicked() {
					// Code to be executed when the user clicks on an ad.
					Logger.logInfo("ProgramInfoFragment", "DDAY", "ads loadBanner() - onAdClicked()");
				}

				@Override
				public void onAdClosed() {
					// Code to be executed when the user is about to return
					// to the app after tapping on an ad.
					Logger.logInfo("ProgramInfoFragment", "DDAY", "ads loadBanner() - onAdClosed()");
				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError adError) {
					// Code to be executed when an ad request fails.
					Logger.logInfo("ProgramInfoFragment", "DDAY", "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:"+adError);
				}

				@Override
				public void onAdImpression() {
					// Code to be executed when an impression is recorded
					// for an ad.
					Logger.logInfo("ProgramInfoFragment", "DDAY", "ads loadBanner() - onAdImpression()");
				}

				@Override
				public void onAdLoaded() {
					// Code to be executed when an ad finishes loading.
					Logger.logInfo("ProgramInfoFragment", "DDAY", "ads loadBanner() - onAdLoaded() : 광고로드됨");
				}

				@Override
				public void onAdOpened() {
					// Code to be executed when an ad opens an overlay that
					// covers the screen.
					Logger.logInfo("ProgramInfoFragment", "DDAY", "ads loadBanner() - onAdOpened()");
				}
			});

			// Size is set after the view is added and before loadAd, as the ad request uses the
			// size already set on the AdView.
			AdSize adSize = getAdSize();
			adView.setAdSize(adSize);
			AdRequest adRequest = new AdRequest.Builder().build();
			// Start loading the ad.
			adView.loadAd(adRequest);
		} catch(Exception e) {}

	}

	private void addOptionsMenu() {  //3dot menu in action bar
		MenuProvider menuProvider = new MenuProvider() {

			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				// Add menu items here

				menu.clear();  //onCreateMenu fires too often (more than once)

				menu.add(0, 1008, Menu.NONE, CommonUtils.capitalize(getString(R.string.share_this)));
			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				// Handle the menu selection

				int id = menuItem.getItemId();  //context menu 선택

				// This screen's menu has only the share item, with no privacy options entry.
				if (id == 1008) { //app share
					AppLinks.shareApp(getActivity());
					return true;
				}

				return false;
			}
		};
		// Same lifecycle binding as the settings screen: the item shows only while this view is
		// resumed and goes away with the view.
		requireActivity().addMenuProvider(menuProvider, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Logger.logInfo("ProgramInfoFragment", "DDAY", "onCreate()");

		super.onCreate(savedInstanceState);


		// Obtained in onCreate so it is ready before onViewCreated posts the consent-gated ad
		// load.
		consentManager = ConsentManager.getInstance(requireContext());
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onCreate() ADS UMP SDK:isGDPR()->"+consentManager.isGdprApplies(requireContext()));
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onCreate() ADS UMP SDK:canRequestAds()->"+consentManager.canRequestAds());
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"+consentManager.isPrivacyOptionsRequired());


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Logger.logInfo("ProgramInfoFragment", "DDAY", "onCreateView()");

		// Not attached to the container here; the fragment manager adds the returned view.
		return inflater.inflate(R.layout.fragment_program_info, container, false);

    }

	@Override
	public void onStart() {
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onResume()");
		super.onResume();

		try {
			((MainActivity) requireContext()).selectTitleAt(3);  //set subtitle
			((MainActivity) requireContext()).checkNavigationItem(4);
		} catch (Exception e) {Logger.logError("ProgramInfoFragment", "DDAY", e);}

		// Listeners and texts are set again on every resume; each setter replaces the previous
		// value, so repeated resumes do not stack handlers.
		Button updateLinkButton = requireView().findViewById(R.id.update_link);
		updateLinkButton.setOnClickListener(this);
		TextView tvTwitter = requireView().findViewById(R.id.twitter_link);
		TextView tvEmail = requireView().findViewById(R.id.email);
		tvTwitter.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
		// Underlined through HTML so the text reads as a link; the tap itself is handled in
		// onClick.
		tvEmail.setText(Html.fromHtml("<u>" + getString(R.string.developer_email) + "</u>", Html.FROM_HTML_MODE_LEGACY));
		// Fallback shown when the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView tvVersionName = requireView().findViewById(R.id.version_name);
		tvVersionName.setText(versionName);

        TextView tvPrivacyPolicy = requireView().findViewById(R.id.privacy_policy_link);
        tvPrivacyPolicy.setOnClickListener(this);
        tvPrivacyPolicy.setText(Html.fromHtml("<u>" + getString(R.string.privacy_policy) + "</u>", Html.FROM_HTML_MODE_LEGACY));

        TextView tvAppPermission = requireView().findViewById(R.id.app_permissions_link);
        tvAppPermission.setOnClickListener(this);
        tvAppPermission.setText(Html.fromHtml("<u>" + getString(R.string.app_permissions) + "</u>", Html.FROM_HTML_MODE_LEGACY));

		// Resumes a banner made by an earlier load; any exception is ignored.
		try {
			if (adView != null) {
				adView.resume();
			}
		} catch (Exception e) {}

	}

	@Override
	public void onPause() {
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onPause()");
		try {
			// Paused before super.onPause, mirroring the resume above.
			if (adView != null) {
				adView.pause();
			}
		} catch (Exception e) {}
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onDestroy()");
		try {
			// Releases the last banner when the fragment is destroyed; banners replaced earlier
			// were already destroyed in loadBannerAd.
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.logInfo("ProgramInfoFragment", "DDAY", "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.d(this.getClass().getSimpleName(),"onDetach()");
		super.onDetach();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		Logger.logInfo("ProgramInfoFragment", "DDAY", "onViewCreated()");

		super.onViewCreated(view, savedInstanceState);

		addOptionsMenu();
		appContext = requireContext().getApplicationContext();

		// Initialization runs off the main thread, and the posted banner load does not wait for it
		// to finish.
		new Thread(this::initializeAds).start();

		// Test device ids come from StorageDirs.debugDeviceHash and apply to requests made after
		// this call, including the posted banner load.
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build());

		adContainer = requireView().findViewById(R.id.adViewContainerWrapperId);
        // Posting delays the load until the container's queued work runs, so getAdSize may already
        // read a laid-out width and otherwise falls back to the display width.
        adContainer.post(this::loadAdsIfAllowed);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(this.getClass().getSimpleName(),"onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		try {

			// Each link opens its URL string resource with ACTION_VIEW; an exception, such as no
			// app able to handle the intent, returns from onClick at once.
			if (id == R.id.twitter_link) { //html link 클릭
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_url))));
			} else if (id == R.id.privacy_policy_link) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
			} else if (id == R.id.app_permissions_link) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_permissions_url))));
			} else if (id == R.id.email) {
				Locale locale = getResources().getConfiguration().getLocales().get(0);
				// Blank lines leave room for the message, followed by device maker, model, first
				// locale's language and SDK level, such as "(maker, model, en, SDK 34)".
				String aboutContactAdditionalInfo = "\n\n\n" + "(" + Build.MANUFACTURER + ", " + Build.MODEL + ", " + locale.getLanguage() + ", SDK " + Build.VERSION.SDK_INT + ") " + "\n";
				Intent mailIntent = new Intent(Intent.ACTION_SEND);
				mailIntent.setType("text/plain");
				// EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in
				// one.
				mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.developer_email)});
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_email_subject));
				mailIntent.putExtra(Intent.EXTRA_TEXT, aboutContactAdditionalInfo);
				startActivity(mailIntent);
			}

		} catch (Exception e) {
			return;
		}

		// The update check runs outside the try block, so its exceptions are not swallowed
		if (id == R.id.update_link) {
			AppLinks.checkForUpdates(requireContext());
		}

	}

}
