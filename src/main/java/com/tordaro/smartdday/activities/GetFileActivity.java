/*
 * Lets the user pick a document with the system file picker and copies it into the app's backup
 * folder when its display name contains ".db", then reports the outcome in a status text and a
 * toast; a banner ad is shown below when consent allows. A tap on the file button launches the
 * picker. Its result starts a copy on an I/O thread through writeFileContent, and
 * onFileCopyFinished reads the outcome back on the main thread from a one-element array that both
 * threads share. Each onStart begins ad SDK setup on a new thread and posts the consent check that
 * may load the banner. The pause, resume and destroy callbacks pass on to the current AdView.
 */
package com.tordaro.smartdday.activities;

import app.date.CommonUtils;
import app.date.ConsentManager;
import app.date.Logger;
import app.date.ProgressDialog;
import app.date.StorageDirs;

import io.reactivex.rxjava3.disposables.Disposable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;

import com.tordaro.smartdday.R;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

/**
 * The activity registers itself as the click listener for the file button and the close layout, so
 * onClick has to dispatch on the view id.
 */
public class GetFileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Looked up again in every onStart. Both computeAdSize and checkConsentAndLoadAds read it, so
     * they must run after onStart.
     */
    private FrameLayout adContainer;
    /**
     * Taken in onCreate. Only its consent answers are read here, to log them and to decide whether
     * a banner may be requested.
     */
    private ConsentManager consentManager;
    /**
     * Null until the first banner load, so each lifecycle callback checks for null before passing
     * pause, resume or destroy on.
     */
    private AdView adView;

    /**
     * Registered in a field initializer, so registration happens while the activity is
     * constructed, before it starts, as the result API requires. The callback starts the copy only
     * for RESULT_OK with a non-null result intent; otherwise it shows a red message on statusText.
     */
    final ActivityResultLauncher fileLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),

            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(final ActivityResult result) {
                    Logger.logInfo("GetFileActivity", "DDAY", "onActivityResult - result.getResultCode():" + result.getResultCode());
                    Logger.logInfo("GetFileActivity", "DDAY", "onActivityResult - result.getData():" + result.getData());
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE onActivityResult() File uri found - result.getData() : " + result.getData());
                            // The picked document's content URI is handed on unchanged to the
                            // background copy, which opens it through the content resolver.
                            Uri uri = result.getData().getData();
                            loadFileInBackground(uri);
                        } else {
                            Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE onActivityResult() File uri not found {}");
                            // Reached when the picker reported success but returned no intent.
                            // statusText is already set here, since results arrive after onCreate.
                            String message = GetFileActivity.this.getString(R.string.getfile_no_file);
                            statusText.setText(message);
                            statusText.setTextColor(Color.RED);
                        }

                    } else {

                        // Any result code other than RESULT_OK, such as the user backing out of
                        // the picker, lands here.
                        Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE onActivityResult() User cancelled file browsing {}");
                        String message = GetFileActivity.this.getString(R.string.getfile_cancelled);
                        statusText.setText(message);
                        statusText.setTextColor(Color.RED);
                    }

                }
            });

    /**
     * Assigned in onCreate. Only statusText is written to later, by the picker callback and by
     * onFileCopyFinished.
     */
    Button downloadButton;
    LinearLayout closeLayout;
    TextView statusText;


    /**
     * Holds the latest copy subscription so that onFileCopyFinished can dispose it once the result
     * is shown.
     */
    Disposable disposable;

    private void loadFileInBackground(Uri uri) {
        // A one-element array lets the lambda below, which may capture only effectively final
        // locals, pass the copied path out. The I/O thread writes slot 0, and the main-thread
        // callback reads it after the Single has emitted.
        final String[] backupFilePath = {null};
        try {

            Logger.logInfo("GetFileActivity", "DDAY", "BackgroundTaskGetFile onPreExecute");

            // The dialog is shown before the work starts and dismissed by onFileCopyFinished. A
            // failure to show it is only logged, so the copy still runs.
            ProgressDialog progressDialog;
            progressDialog = (ProgressDialog) CommonUtils.createProgressDialog(this);
            try {
                progressDialog.show();
            } catch (Exception e) {
                Logger.logError("GetFileActivity", "DDAY", e);
            }


            // backgroundWriteFile runs on an I/O scheduler thread, and its Boolean is ignored.
            // observeOn moves the callback to the main thread, where views and toasts may be
            // touched.
            disposable = Single.fromCallable(
                            () -> backgroundWriteFile(backupFilePath, uri)
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ignoredResult -> onFileCopyFinished(backupFilePath, progressDialog, ignoredResult));

        } catch (Exception e) {
            // Only errors while setting up the dialog or subscribing land here. Failures of the
            // copy itself are caught inside backgroundWriteFile.
            Logger.logError("GetFileActivity", "DDAY", e);
        }
    }





    /**
     * Returns an adaptive banner size for the current orientation, with the width given in
     * density-independent pixels to match the container.
     */
    private AdSize computeAdSize() {


        // Determine the screen width (less decorations) to use for the ad width.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // This holds the display density factor, not a width.
        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if(adWidthPixels == 0)
            adWidthPixels = outMetrics.widthPixels;

        // Pixels divided by density gives dp, truncated. For example, a width of 1080 pixels at
        // density 2.75 gives 392.72, so 392 dp is requested.
        int adWidth = (int) (adWidthPixels/density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                getApplicationContext(), adWidth);
    }

    /**
     * The lint suppression covers getColumnIndex, which can return -1 when the column is absent.
     */
    @SuppressLint("Range")
    private String getFileDisplayName(Uri uri) {
        Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE getFileDisplayName - uri:" + uri);
        // Stays null when the query gives no cursor or an empty one; otherwise it takes the
        // display name from the first row.
        String displayName = null;
        // A null cursor is allowed in try-with-resources and is simply not closed; a non-null one
        // is closed on every path.
        try (
                Cursor returnCursor =
                        getContentResolver().query(uri, null, null, null, null, null)
        ) {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                displayName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE getFileDisplayName - displayName:" + displayName);
            }
        }

        return displayName;
    }


    /**
     * Runs on the I/O thread. It reports only through backupFilePath[0] and always returns false.
     */
    private Boolean backgroundWriteFile(String[] backupFilePath, Uri uri) {


        Logger.logInfo("GetFileActivity", "DDAY", "BackgroundTaskGetFile doInBackground");
        try {


            // Slot 0 is set only when writeFileContent returns. If it throws, the slot keeps its
            // null and onFileCopyFinished shows the copy-failed message.
            backupFilePath[0] = writeFileContent(uri);

        } catch (Exception e) {
            Logger.logError("GetFileActivity", "DDAY", e);
        }
        return false;
    }


    /**
     * Runs on the main thread once the copy ends. It picks one of three messages from slot 0, then
     * dismisses the dialog and disposes the subscription.
     */
    private void onFileCopyFinished(String[] backupFilePath, ProgressDialog progressDialog, Boolean ignoredResult) {


        // A null here comes from writeFileContent when openInputStream returned null or the backup
        // folder could not be made, or stays from the start when the copy threw.
        if (backupFilePath[0] != null) {
            // The marker string is checked before the value is treated as a path. A real path
            // always contains "/", so it cannot equal the marker.
            if (backupFilePath[0].equals("PatternNotFound")) {
                Logger.logInfo("GetFileActivity", "DDAY", "BackgroundTaskGetFile GET_PUT_FILE onPostExecute() 1 - backupFilePath:" + backupFilePath[0]);
                Toast.makeText(getApplicationContext(), getString(R.string.getfile_wrong_file), Toast.LENGTH_SHORT).show();
                statusText.setText(getString(R.string.getfile_wrong_file));
                statusText.setTextColor(Color.RED);
            } else {
                Logger.logInfo("GetFileActivity", "DDAY", "BackgroundTaskGetFile GET_PUT_FILE onPostExecute() 2 - backupFilePath:" + backupFilePath[0]);
                Toast.makeText(getApplicationContext(), getString(R.string.getfile_copied), Toast.LENGTH_SHORT).show();
                statusText.setText(getString(R.string.getfile_copied));
                // Only success is shown in blue; both failure branches use red.
                statusText.setTextColor(Color.BLUE);
            }
        } else {

            Logger.logInfo("GetFileActivity", "DDAY", "BackgroundTaskGetFile GET_PUT_FILE onPostExecute() 3 - backupFilePath:" + backupFilePath[0]);
            Toast.makeText(getApplicationContext(), getString(R.string.getfile_copy_failed), Toast.LENGTH_SHORT).show();
            statusText.setText(getString(R.string.getfile_copy_failed));
            statusText.setTextColor(Color.RED);
        }


        // Dismissal is guarded the same way as show, so a dismiss failure still lets the
        // subscription be disposed.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            Logger.logError("GetFileActivity", "DDAY", e);
        }

        // This is the only place that disposes the copy subscription, after its single emission.
        disposable.dispose();
    }
    /**
     * Method Name : onClick
     * Method description : 클릭 이벤트 핸들링
     * Method Parameter : View
     * Method Return : void
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; both views registered this activity as their
        // listener in onCreate.
        int id = view.getId();
        if(id == R.id.file_btn)
        {
            // The title string is only logged by performFileGet.
            performFileGet (getString(R.string.getfile_picker_title));
        }
        else if(id == R.id.layoutexit)
        {
            // Closing ends the activity without setting a result.
            finish();
        }

    }



    /**
     * Runs on the plain thread started in onStart. The completion callback logs each adapter's
     * description and latency.
     */
    private void initializeAdSdk() {
        // Initialize the Google Mobile Ads SDK on a background thread.

        MobileAds.initialize(getApplicationContext(), initializationStatus -> {

            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

            for (String adapterClass : statusMap.keySet()) {
                try {
                    // Each entry is logged inside its own try, so one failing entry does not stop
                    // the rest.
                    AdapterStatus status = statusMap.get(adapterClass);
                    Logger.logInfo("GetFileActivity", "DDAY", String.format(Locale.ENGLISH,
                            "onCreate() ads Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                } catch (Exception e) {
                    Logger.logError("GetFileActivity", "DDAY", e);
                }

            }
        });
    }


    /**
     * Posted from onStart, so it runs on the main thread after onCreate has set consentManager.
     */
    private void checkConsentAndLoadAds() {


        // The container is made visible before the consent check, so it is shown even when no
        // banner is requested.
        adContainer.setVisibility(View.VISIBLE);

        try {

            Logger.logInfo("GetFileActivity", "DDAY", "onCreate() run() UMP SDK:isGDPR()->" + consentManager.isGdprApplies(this.getApplicationContext()));
            Logger.logInfo("GetFileActivity", "DDAY", "onCreate() run() UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
            Logger.logInfo("GetFileActivity", "DDAY", "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());

            // The banner is requested only when the consent manager allows ad requests; otherwise
            // the container stays as it was.
            if (consentManager.canRequestAds()) {
                loadBannerAd();
            }
        } catch (Exception e) {
            Logger.logError("GetFileActivity", "DDAY", e);
        }
    }


    /**
     * Builds and attaches a fresh banner, then requests an ad sized for the container. Any
     * exception is logged, and no load is started after the failing step.
     */
    private void loadBannerAd() {
        try {

            Logger.logInfo("GetFileActivity", "DDAY", "ads loadBanner() 호출됨");

            // A new AdView is created on each call. The banner of an earlier start is destroyed and
            // the container emptied, so only the latest banner is shown, and the field points to it.
            if (adView != null) adView.destroy();
            adView = new AdView(getApplicationContext());

            String unitId = "ca-app-pub-0000000000000000/0000000000";
            adView.setAdUnitId(unitId);
            // Clear previous ad and add ad view.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // The listener only logs each ad event; none of them changes the screen.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    Logger.logInfo("GetFileActivity", "DDAY", "ads loadBanner() - onAdClicked()");
                }

                @Override
                public void onAdClosed() {
                    Logger.logInfo("GetFileActivity", "DDAY", "ads loadBanner() - onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    Logger.logInfo("GetFileActivity", "DDAY", "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:" + adError);
                }

                @Override
                public void onAdImpression() {
                    Logger.logInfo("GetFileActivity", "DDAY", "ads loadBanner() - onAdImpression()");
                }

                @Override
                public void onAdLoaded() {
                    Logger.logInfo("GetFileActivity", "DDAY", "ads loadBanner() - onAdLoaded() : 광고로드됨");
                }

                @Override
                public void onAdOpened() {
                    Logger.logInfo("GetFileActivity", "DDAY", "ads loadBanner() - onAdOpened()");
                }
            });

            // The size and the unit id are both set before loadAd, because the AdView needs them
            // to make the request.
            AdSize adSize = computeAdSize();
            adView.setAdSize(adSize);
            // An empty builder sends a request with no extra targeting. The test device ids set in
            // onStart apply through the global request configuration.
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

        } catch (Exception e) {
            Logger.logError("GetFileActivity", "DDAY", e);
        }
    }


    /**
     * Method Name : performFileGet
     * Method description : 사용자가 저장소 파일을 선택할 수 있게, file app을 오픈해준다.
     * Method Parameter : String
     * Method Return : void
     */
    private void performFileGet(final String messageTitle) {


        Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE performFileGet() - messageTitle:" + messageTitle);
        try {

            // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
            // browser.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Flags
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);


            // Filter to application files, narrowed to the types a .db backup is given below.
            String targetMimeType = "application/*";
            intent.setType(targetMimeType);

            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/octet-stream", "application/vnd.sqlite3", "application/x-sqlite3"});


            // Verify that the intent will resolve to an activity
            if (intent.resolveActivity(getPackageManager()) != null) {
                // The picked document comes back through the fileLauncher callback.
                fileLauncher.launch(intent);
            } else {
                // When no activity handles the intent, the failure is only logged and the status
                // text is left unchanged.
                Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE Unable to resolve Intent.ACTION_OPEN_DOCUMENT {}");
            }

        } catch (Exception e) {
            Logger.logError("GetFileActivity", "DDAY", e);
        }
    }


    /**
     * This returns one of three things: the copied file's path, "PatternNotFound" when the display
     * name lacks ".db", or null when no input stream was opened or the backup folder could not be
     * created.
     */
    private String writeFileContent(final Uri uri) throws IOException {

        Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE writeFileContent - uri:" + uri);

        String filePathBackup;

        // The picked file's stream is closed on every path, a failed copy too.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // openInputStream can return null, which gives a null result and the copy-failed
            // message. A missing document throws instead, and backgroundWriteFile catches that.
            if (inputStream != null) {
                File tempDir = new File(StorageDirs.getBackupDir(getApplicationContext()));
                Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE writeFileContent - tempDir:" + tempDir);

                // If the folder is missing, mkdirs also makes any missing parent folders. It
                // returns false if creation fails, which sends the method to its null return.
                boolean exists = (tempDir.exists());
                if (!exists) {
                    exists = tempDir.mkdirs();
                }


                //IF folder does not exists
                //Exist == true, if path alluready exist or after the creation
                if (exists) {


                    // The name comes from the provider's display name, not from the URI path, so
                    // the ".db" test works even for URIs whose path shows no extension.
                    String fileName = getFileDisplayName(uri);
                    Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE writeFileContent - fileName:" + fileName);

                    // The same test as the backup list's restore: ".db" anywhere in the name, in any
                    // case. A null display name throws here, and backgroundWriteFile catches it.
                    if (fileName.toLowerCase().contains(".db")) {
                        // Keep only the last path segment so the copy stays inside the backup folder
                        filePathBackup = StorageDirs.getBackupDir(getApplicationContext()) + "/" + new File(fileName).getName();

                        Logger.logInfo("GetFileActivity", "DDAY", "GET_PUT_FILE writeFileContent - filePathBackup:" + filePathBackup);

                        OutputStream outStream;
                        // From API 26 the NIO stream is used, and below that a FileOutputStream.
                        // Both create the file or truncate an existing one, so an earlier backup
                        // with the same name is overwritten.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            outStream = Files.newOutputStream(Paths.get(filePathBackup));
                        } else {
                            outStream = new FileOutputStream(filePathBackup);
                        }

                        //get a fixed-size buffer
                        byte[] buffer = new byte[1024];
                        //performing file write loop
                        int bytesRead;

                        try {
                            // read returns -1 at the end of the stream, which ends the loop. For
                            // example, a 2,500-byte file is copied as 1,024, 1,024 and 452 bytes.
                            while ((bytesRead = inputStream.read(buffer)) > 0) {
                                //Write the buffer to file output stream
                                outStream.write(buffer, 0, bytesRead);
                            }

                            //Flush any buffered data to the file
                            outStream.flush();
                        } finally {
                            //close output stream, also when the copy failed
                            outStream.close();
                        }

                        // The path is returned only after the output stream has closed without
                        // error.
                        return filePathBackup;
                    } else {
                        return "PatternNotFound";
                    }
                }
            }
        }
        // Reached when the input stream was null or the backup folder could not be made.
        return null;
    }


    /**
     * Method Name : onCreate
     * Method description : 생성함수
     * Method Parameter : Bundle
     * Method Return : void
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("GetFileActivity", "DDAY", "onCreate");
        super.onCreate(savedInstanceState);
        //No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature above must come before setContentView, because a window feature
        // cannot be requested after content has been added.
        setContentView(R.layout.getfile);


        downloadButton = findViewById(R.id.file_btn);
        downloadButton.setOnClickListener(this);

        closeLayout = findViewById(R.id.layoutexit);
        closeLayout.setOnClickListener(this);

        statusText = findViewById(R.id.status_tv);

        // Back navigation only finishes the activity, the same as the close layout.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);



        // Kept for checkConsentAndLoadAds; the log lines below only record the consent state at
        // creation.
        consentManager = ConsentManager.getInstance(getApplicationContext());

        Logger.logInfo("GetFileActivity", "DDAY", "onCreate() ADS UMP SDK:isGDPR()->" + consentManager.isGdprApplies(this.getApplicationContext()));
        Logger.logInfo("GetFileActivity", "DDAY", "onCreate() ADS UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
        Logger.logInfo("GetFileActivity", "DDAY", "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());


    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("GetFileActivity", "DDAY", "onDestroy()");
        try {
            // The banner is destroyed before the superclass call, and any error is ignored so that
            // teardown still reaches super.onDestroy.
            if(adView != null) adView.destroy();
        } catch (Exception ignored) {}
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.logInfo("GetFileActivity", "DDAY", "onPause()");
        try {
            // Pause and resume are forwarded only once a banner has been built; before the first
            // load, the field is null and nothing happens.
            if(adView != null) adView.pause();
        } catch (Exception ignored) {

        }
    }


    @Override
    protected void onResume() {
        Logger.logInfo("GetFileActivity", "DDAY", "onResume()");
        super.onResume();
        try {
            if (adView != null) adView.resume();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onStart() {
        Logger.logInfo("GetFileActivity", "DDAY", "onStart()");
        super.onStart();

        // SDK setup starts on a new thread on every start, and the request configuration below is
        // set without waiting for it to finish.
        new Thread(this::initializeAdSdk).start();
        // The test device ids come from StorageDirs. The global configuration applies to every
        // later ad request, including the banner posted below.
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // The container is looked up before the post, because checkConsentAndLoadAds and
        // computeAdSize both read this field.
        adContainer = this.findViewById(R.id.adView);
        // Post a Runnable to the UI thread to check consent and load the banner.
        adContainer.post(this::checkConsentAndLoadAds);
    }

    @Override
    protected void onStop() {
        // Nothing is stopped here; the banner is paused in onPause, which runs before onStop.
        Logger.logInfo("GetFileActivity", "DDAY", "onStop()");

        super.onStop();

    }

}
