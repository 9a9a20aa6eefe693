/*
 * Exports one named backup file from the app's backup dir to a document the user creates with the
 * system picker. OK builds a file URI for the source and calls performFilePut, which sends a
 * create-document intent through launcher. The launcher's callback passes the picked URI to
 * copyFileToUri, and every outcome ends as a message and colour in statusText. For ads, onStart
 * starts SDK init on a worker thread, sets the test-device config, and posts loadAdsIfAllowed to
 * the container so the banner is sized after layout. The adView field is shared by loadBanner and
 * the pause, resume and destroy hooks.
 */
package com.tordaro.smartdday.activities;

import app.date.ConsentManager;
import app.date.Logger;
import app.date.StorageDirs;

import com.tordaro.smartdday.R;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

/**
 * Screen for exporting one backup file, whose name arrives in the "INTENT_FILE_NAME" extra. OK
 * opens the system create-document picker and copies the file from the backup dir into the
 * document the user picks. A banner ad is shown only when consent allows it.
 */
public class PutFileActivity extends AppCompatActivity implements View.OnClickListener {

	Button button;
	LinearLayout cancelLayout;
	TextView titleText;
	TextView statusText;
	/**
	 * Read once in onCreate and used both as the picker's suggested title and as the source name
	 * in copyFileToUri; if the extra is missing it is null, the title then shows "null", and new
	 * File(base, null) in onClick throws a NullPointerException that its catch logs.
	 */
	String fileName;

	// ads
	private AdView adView;
	/**
	 * Assigned in onStart rather than onCreate, so loadAdsIfAllowed and getAdSize rely on onStart
	 * having run first.
	 */
	private FrameLayout adContainer;
	/**
	 * Set in onCreate; loadAdsIfAllowed asks it whether a banner may be requested.
	 */
	private ConsentManager consentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Logger.logInfo("PutFileActivity", "DDAY", "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.putfile);

		button = findViewById(R.id.OkButton);
		button.setOnClickListener(this);
		cancelLayout = findViewById(R.id.putfile_cancelLayout);
		cancelLayout.setOnClickListener(this);

		titleText = findViewById(R.id.textView_putfile_title);
		statusText = findViewById(R.id.TextView_putfile_status);
		fileName = getIntent().getStringExtra("INTENT_FILE_NAME");
		titleText.setText(getString(R.string.action_put) + ": " + fileName);

		// Enabled from the start, so Back always closes the screen without touching statusText or
		// any file.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, callback);

		// ads
		consentManager = ConsentManager.getInstance(getApplicationContext());
		// These three calls only log consent state; no ad is requested here.
		Logger.logInfo("PutFileActivity", "DDAY", "onCreate() ADS UMP SDK:isGDPR()->" + consentManager.isGdprApplies(getApplicationContext()));
		Logger.logInfo("PutFileActivity", "DDAY", "onCreate() ADS UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
		Logger.logInfo("PutFileActivity", "DDAY", "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
	}

	/**
	 * Not cancelable, so Back and outside taps cannot close it; only the finally block in
	 * copyFileToUri dismisses it.
	 */
	private AlertDialog createProgressDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(R.layout.simple_progress_dialog);
		builder.setCancelable(false);
		return builder.create();
	}

	@Override
	protected void onStop() {
		Logger.logInfo("PutFileActivity", "DDAY", "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.logInfo("PutFileActivity", "DDAY", "onDestroy()");

		// ads
		try {
			// adView stays null until loadBanner runs, which needs consent; errors are swallowed
			// so super.onDestroy is still reached.
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logInfo("PutFileActivity", "DDAY", "onPause()");

		// ads
		try {
			if (adView != null) {
				// Same null guard as onDestroy: with no banner loaded there is nothing to pause.
				adView.pause();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		Logger.logInfo("PutFileActivity", "DDAY", "onResume()");
		super.onResume();

		// ads
		try {
			if (adView != null) {
				adView.resume();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		try {
			File base = null;
			File filePath = null;
			Uri uri = null;

			int id = v.getId();

			if (id == R.id.OkButton) {

				base = new File(StorageDirs.getBackupDir(getApplicationContext()));
				filePath = new File(base, fileName);
				uri = Uri.fromFile(filePath);

				Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE onClick() - base: " + base);
				Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE onClick() - filePath: " + filePath);
				Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE onClick() - uri: " + uri);
				performFilePut(uri, fileName);
			} else if (id == R.id.putfile_cancelLayout) {
				finish();
			}

		} catch (final Exception eClick) {
			// Any failure here is only logged; the screen stays open and statusText is unchanged.
			Logger.logError("PutFileActivity", "DDAY", eClick);
		}
	}

	/**
	 * Registered in a field initializer, so it exists during construction, before the activity is
	 * started, which the Activity Result API requires. RESULT_OK with data starts the copy;
	 * RESULT_OK without data shows the not-backed-up text in orange; any other code shows the
	 * cancel text in magenta.
	 */
	final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {

				Logger.logInfo("PutFileActivity", "DDAY", "onActivityResult - result.getResultCode(): " + result.getResultCode());
				Logger.logInfo("PutFileActivity", "DDAY", "onActivityResult - result.getData(): " + result.getData());

				if (result.getResultCode() == RESULT_OK) {
					if (result.getData() != null) {

						Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE onActivityResult() File uri found - result.getData(): " + result.getData());

						// The inner getData() is the URI of the document the picker just created.
						copyFileToUri(result.getData().getData());

					} else {
						Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE onActivityResult() File uri not found {}");

						statusText.setText(getString(R.string.txt_data_not_backup));
						// orange
						statusText.setTextColor(0xFFFF9900);
					}
				} else {

					Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE onActivityResult() User cancelled file browsing {}");

					statusText.setText(getString(R.string.txt_cancel_backup_task));
					statusText.setTextColor(Color.MAGENTA);
				}

			});

	private void performFilePut(Uri uri_, String _fileName) {

		Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE performFilePut() - uri: " + uri_);
		Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE performFilePut() - _fileName: " + _fileName);

		try {
			// CATEGORY_OPENABLE asks for a document that can be opened as a stream; EXTRA_TITLE
			// only suggests a name, which the user may change.
			Intent intentObj = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intentObj.addCategory(Intent.CATEGORY_OPENABLE);
			intentObj.setType("application/*");
			intentObj.putExtra(Intent.EXTRA_TITLE, _fileName);
			// EXTRA_INITIAL_URI exists only from API 26, so older devices open the picker at its
			// default location.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intentObj.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri_);
			}
			// With no activity to handle the intent, the attempt is only logged and statusText
			// shows no message.
			if (intentObj.resolveActivity(getPackageManager()) != null) {
				launcher.launch(intentObj);
			} else {

				Logger.logInfo("PutFileActivity", "DDAY", "GET_PUT_FILE performFilePut() Unable to resolve Intent.ACTION_CREATE_DOCUMENT");
			}
		} catch (Exception e) {
			Logger.logError("PutFileActivity", "DDAY", e);
		}
	}

	/**
	 * Runs on the main thread while a dialog the user cannot cancel is on screen. The finally
	 * block dismisses that dialog and closes the files on both success and failure. The
	 * destination is opened in "w" mode, and the source is always the backup dir plus the fileName
	 * field, not the name the user typed in the picker.
	 */
	private void copyFileToUri(Uri _dstUri) {

		FileOutputStream fileOutputStreamObj = null;
		InputStream fileInputStreamObj = null;
		ParcelFileDescriptor pfdObj = null;

		AlertDialog pd = createProgressDialog();
		pd.show();

		try {

			pfdObj = this.getContentResolver().openFileDescriptor(_dstUri, "w");
			fileOutputStreamObj = new FileOutputStream(pfdObj.getFileDescriptor());

			// Built from the backup dir and the fileName field, independent of the uri passed to
			// performFilePut.
			String srcFileName = StorageDirs.getBackupDir(getApplicationContext()) + "/" + fileName;

			// java.nio.file is available only from API 26; older devices use FileInputStream,
			// which gives the same bytes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				fileInputStreamObj = Files.newInputStream(Paths.get(srcFileName));
			} else {
				fileInputStreamObj = new FileInputStream(srcFileName);
			}

			// Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes reads of
			// 1024, 1024 and 452, so three writes.
			byte[] buf = new byte[1024];
			int bytesRead;

			while ((bytesRead = fileInputStreamObj.read(buf)) > 0) {
				fileOutputStreamObj.write(buf, 0, bytesRead);
			}

			// Closing before the success text means an error raised by close lands in the catch
			// and shows the red failure text instead.
			fileOutputStreamObj.close();
			fileInputStreamObj.close();
			pfdObj.close();

			statusText.setText(getString(R.string.txt_data_successfully_backup));
			statusText.setTextColor(Color.BLUE);

		} catch (final Exception eCopyFileToUri) {

			Logger.logError("PutFileActivity", "DDAY", eCopyFileToUri);

			statusText.setText(getString(R.string.txt_data_not_backup));
			statusText.setTextColor(Color.RED);

		} finally {
			pd.dismiss();
			// A failed copy closes what it opened too; a second close does nothing.
			try {
				if (fileOutputStreamObj != null) fileOutputStreamObj.close();
				if (fileInputStreamObj != null) fileInputStreamObj.close();
				if (pfdObj != null) pfdObj.close();
			} catch (IOException e) {
				Logger.logError("PutFileActivity", "DDAY", e);
			}
		}
	}

	/**
	 * Runs on the worker thread started in onStart; the callback logs each adapter's state.
	 */
	private void initializeAds() {

		// ads
		MobileAds.initialize(getApplicationContext(), initializationStatus -> {
			Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
			for (String adapterClass : statusMap.keySet()) {

				// Each adapter has its own try, so one failing entry does not stop the others from
				// being logged.
				try {
					AdapterStatus status = statusMap.get(adapterClass);

					// Locale.ENGLISH fixes the digit format of %d whatever the device locale is.
					Logger.logInfo("PutFileActivity", "DDAY", String.format(
							Locale.ENGLISH,
							"onCreate() ads Adapter name: %s, Description: %s, Latency: %d",
							adapterClass, status.getDescription(), status.getLatency()
					));

				} catch (Exception adInitEx) {

					Logger.logError("PutFileActivity", "DDAY", adInitEx);
				}
			}

		});
	}

	private void loadAdsIfAllowed() {

		// ads
		adContainer.setVisibility(View.VISIBLE);

		try {

			Logger.logInfo("PutFileActivity", "DDAY", "onCreate() run() UMP SDK:isGDPR()->" + consentManager.isGdprApplies(getApplicationContext()));
			Logger.logInfo("PutFileActivity", "DDAY", "onCreate() run() UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
			Logger.logInfo("PutFileActivity", "DDAY", "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());

			// Without consent to request ads, adView stays null and the lifecycle hooks skip it.
			if (consentManager.canRequestAds()) {
				loadBanner();
			}
		} catch (Exception adInitEx) {

			Logger.logError("PutFileActivity", "DDAY", adInitEx);
		}
	}

	private void loadBanner() {

		// ads
		try {

			Logger.logInfo("PutFileActivity", "DDAY", "ads loadBanner() 호출됨");

			// onStart may run several times: the banner of an earlier start is destroyed, and
			// clearing the container first keeps only the newest AdView in it.
			if (adView != null) adView.destroy();
			// Built with the application context and given the ad unit before it is added to the
			// cleared container.
			adView = new AdView(getApplicationContext());
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adContainer.removeAllViews();
			adContainer.addView(adView);

			AdListener adListener = new AdListener() {

				@Override
				public void onAdOpened() {
					Logger.logInfo("PutFileActivity", "DDAY", "ads loadBanner() - onAdOpened()");
				}

				@Override
				public void onAdClosed() {
					Logger.logInfo("PutFileActivity", "DDAY", "ads loadBanner() - onAdClosed()");
				}

				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					Logger.logInfo("PutFileActivity", "DDAY", "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:" + adError);
				}

				@Override
				public void onAdImpression() {
					Logger.logInfo("PutFileActivity", "DDAY", "ads loadBanner() - onAdImpression()");
				}

				@Override
				public void onAdClicked() {
					Logger.logInfo("PutFileActivity", "DDAY", "ads loadBanner() - onAdClicked()");
				}

				@Override
				public void onAdLoaded() {
					Logger.logInfo("PutFileActivity", "DDAY", "ads loadBanner() - onAdLoaded() : 광고로드됨");
				}
			};

			// Every callback only logs; no state or UI changes on load or failure.
			adView.setAdListener(adListener);

			AdSize adSize = getAdSize();
			adView.setAdSize(adSize);

			AdRequest adRequest = new AdRequest.Builder().build();
			// The empty catch below means a failure here leaves no banner and no log entry.
			adView.loadAd(adRequest);

		} catch (Exception adInitEx) {
		}

	}

	/**
	 * Turns the container's pixel width into dp for an adaptive banner; 1080 px at density 2.625
	 * gives 411.43, truncated to 411 dp.
	 */
	private AdSize getAdSize() {

		// ads
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = adContainer.getWidth();

		// Before the container is laid out its width is 0, so the full screen width is used
		// instead.
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		int adWidth = (int) (adWidthPixels / density);

		// The SDK picks the banner height for that width in the current orientation.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
	}

	@Override
	protected void onStart() {

		Logger.logInfo("PutFileActivity", "DDAY", "onStart()");
		super.onStart();

		// ads
		new Thread(() -> {
			initializeAds();
		}).start();

		// Set the test devices
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build();
		// Set on every start, before the posted load runs, so the banner request uses this
		// configuration.
		MobileAds.setRequestConfiguration(configuration);

		// ads
		adContainer = findViewById(R.id.putfile_adView_container);
		// post queues the call after the current main-thread work, so the container usually has
		// its measured width by the time getAdSize reads it.
		adContainer.post(() -> loadAdsIfAllowed());
	}
}
