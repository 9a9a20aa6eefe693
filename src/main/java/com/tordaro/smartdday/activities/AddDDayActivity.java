/*
 * Collects a type, title, date and optional photo for a new D-Day item, inserts it as a row of
 * tb_my_dday_item and hands the row id, an alarm code and the title back to the caller as the
 * activity result. onCreate wires the form views, prefills the form from holiday extras, registers
 * the photo-pick launcher that fits the SDK level and starts banner ad loading once consent
 * allows. A picked image is downsampled, shown and copied to app storage under a name taken from
 * nextDDayId, and saveDDay later stores that path. Several views and the chosen date sit in static
 * fields so that the static setDateText and setCustomTitle and the nested DatePickerFragment can
 * write to the screen, which means onCreate must assign them first. Back and Up both go through
 * confirmExit, which offers to save when a title exists.
 */
package com.tordaro.smartdday.activities;

import app.date.ConsentManager;
import app.date.DateUtils;
import app.date.Logger;
import app.date.StorageDirs;
import app.dday.DbManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.utils.FontFitTextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Screen for adding a new D-Day item.
 */
public class AddDDayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * TAG and APP_NAME are static so that every Logger call can use them, including those in the
     * static helpers and in the nested fragment.
     */
    private static final String TAG = "AddDDayActivity";
    private static final String APP_NAME = "DDAY";

    /**
     * Set just before and just after the insert in saveDDay; their difference divided by 1000.0 is
     * logged as the save time in seconds, so 250 ms is logged as 0.25.
     */
    long mSvaeStartTime = 0;
    long mSvaeEndTime = 0;

    LayoutInflater inflater;

    // custom action bar view
    static View mCustomAcitionBar;

    /**
     * Its background is set to white again on every onResume.
     */
    LinearLayout backgroundLayout;

    LinearLayout typeRow;
    TextView typeRowText;
    /**
     * Static, and reassigned in each onCreate, so it refers to the view of the most recently
     * created instance.
     */
    static TextView mTypeTextView; // shows the selected D-Day type

    LinearLayout titleRow;
    TextView titleRowText;
    /**
     * Its text drives the action bar title through the TextWatcher, the trimmed DDAY_TITLE value
     * in saveDDay, and whether confirmExit asks before closing.
     */
    EditText titleInput; // D-Day title input

    LinearLayout dateRow;
    TextView dateRowText;
    /**
     * Static because the static setDateText writes to it, and DatePickerFragment reaches that
     * method without an activity reference.
     */
    static TextView dateValueView; // shows the selected D-Day date

    ImageView photoView;
    Button resetPhotoButton;
    Button photoButton;

    /**
     * Filled by updateTypeIcon once a type code is known.
     */
    ImageView mIconImageView; // icon of the selected type
    ImageView voiceClick; // starts speech input

    /**
     * Null until the type dialog assigns it from mTypeCodes; saveDDay's check and the dialog's
     * preselection both read it.
     */
    String mTypeCode; // type code of the D-Day
    /**
     * Static so the static setDateText can store it; because it outlives an activity instance,
     * onCreate clears it. Values follow the yyyy/MM/dd form built by onDateSet or by the intent
     * prefill.
     */
    static String dDayDate; // date of the D-Day (yyyy/MM/dd)
    String dDayTitle;
    /**
     * Set by loadPickedImage and cleared by the reset button; saveDDay writes it to IMAGE_SRC only
     * when it is non-empty.
     */
    String mPath; // path of the saved photo, empty if none

    /**
     * Parallel arrays loaded from resources in onCreate; entry i of mTypeNames is the label for
     * entry i of mTypeCodes.
     */
    String[] mTypeNames;
    String[] mTypeCodes;
    String mTypeName;

    /**
     * Its consent answer decides, in loadAdsIfConsented, whether a banner is requested at all.
     */
    private ConsentManager consentHelper;
    private FrameLayout adContainer;
    /**
     * Null until loadBannerAd creates it, so the lifecycle overrides check for null before they
     * forward pause, resume and destroy.
     */
    private AdView adView;

    /**
     * Builds the form and wires its listeners, then sets up photo picking, back handling and ads.
     * Order matters here: the static views must be assigned before the holiday prefill calls
     * setDateText, and the pick launchers must be registered here, before the activity is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, APP_NAME, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adddday);

        ActionBar ab = getSupportActionBar();
        // requireNonNull throws at once if the theme provides no action bar; the later
        // getSupportActionBar calls depend on this check.
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        inflater = LayoutInflater.from(this);
        // Inflated with a null parent because setCustomView supplies its own layout params below;
        // it is kept static so setCustomTitle can find the title view.
        mCustomAcitionBar = inflater.inflate(R.layout.adddday_bar, null);
        FontFitTextView title = mCustomAcitionBar.findViewById(R.id.mytitle);
        title.setText(R.string.add_dday_title);
        getSupportActionBar().setCustomView(mCustomAcitionBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        backgroundLayout = (LinearLayout) findViewById(R.id.add_dday_back_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // type
        typeRow = (LinearLayout) findViewById(R.id.dday_type_row);
        typeRowText = (TextView) findViewById(R.id.dday_type_row_text);
        mTypeTextView = (TextView) findViewById(R.id.dday_type_value);

        // title
        titleRow = (LinearLayout) findViewById(R.id.dday_title_row);
        titleRowText = (TextView) findViewById(R.id.dday_title_row_text);
        titleInput = (EditText) findViewById(R.id.add_dday_title);
        titleInput.setTypeface(Typeface.DEFAULT);
        // Mirrors each edit into the action bar title; an empty title falls back to the default
        // string inside setCustomTitle.
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                setCustomTitle(editable.toString());
            }
        });

        // date
        dateRow = (LinearLayout) findViewById(R.id.dday_date_row);
        dateRowText = (TextView) findViewById(R.id.dday_date_row_text);
        dateValueView = (TextView) findViewById(R.id.dday_date_value);
        dDayDate = null; // a new Add starts with no date chosen

        // click events
        typeRow.setOnClickListener(this);
        typeRowText.setOnClickListener(this);
        mTypeTextView.setOnClickListener(this);

        titleRow.setOnClickListener(this);
        titleRowText.setOnClickListener(this);
        titleInput.setOnClickListener(this);

        dateRow.setOnClickListener(this);
        dateRowText.setOnClickListener(this);
        dateValueView.setOnClickListener(this);

        // prefill from a selected holiday, if one was passed
        Intent intent = getIntent();
        // The prefill happens only when all three extras are present and non-empty; a partial set
        // leaves the form blank.
        String selectedDate = intent.getStringExtra("selectedDate");
        String selectedLocalName = intent.getStringExtra("selectedLocalName");
        String selectedEnglishName = intent.getStringExtra("selectedEnglishName");

        if(selectedDate != null && !selectedDate.isEmpty()
                && selectedLocalName != null && !selectedLocalName.isEmpty()
                && selectedEnglishName != null && !selectedEnglishName.isEmpty()){

            Logger.logInfo(TAG, APP_NAME, "onCreate() - selectedDate:"+selectedDate);
            Logger.logInfo(TAG, APP_NAME, "onCreate() - selectedLocalName:"+selectedLocalName);
            Logger.logInfo(TAG, APP_NAME, "onCreate() - selectedEnglishName:"+selectedEnglishName);

            // The extra is expected as year-month-day separated by '-', and the parts are rejoined
            // with '/' to match the form onDateSet produces. With any other number of parts the
            // three fields stay empty and the string passed on is just "//".
            String[] parts = selectedDate.split("-");
            String year = "";
            String month = "";
            String day = "";

            if(parts.length == 3){
                year = parts[0];
                month = parts[1];
                day = parts[2];
            }
            String formattedDate = year + "/" + month + "/" + day;
            Logger.logInfo(TAG, APP_NAME, "onCreate() - formattedDate:"+formattedDate);

            // This runs after dateValueView was assigned above. setDateText also stores the value
            // in dDayDate, so a prefilled date counts as chosen when saving.
            setDateText(getApplicationContext(), formattedDate);
            // Setting the text fires the TextWatcher, so the action bar shows the holiday name as
            // well: the local name followed by the English name in parentheses.
            titleInput.setText(selectedLocalName + "(" + selectedEnglishName + ")");
        }

        // hide the keyboard on the Done key
        titleInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning true consumes the Done action; any other action returns false so its default
        // handling still runs.
        titleInput.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        // photo
        photoView = (ImageView) findViewById(R.id.add_dday_photo);
        // Dims the placeholder with a light translucent black. The same tone is applied again
        // whenever the placeholder comes back, and a darker tone is used over a loaded photo.
        photoView.setColorFilter(ContextCompat.getColor(AddDDayActivity.this, R.color.blackOpacity15));
        resetPhotoButton = (Button) findViewById(R.id.dday_photo_reset);
        photoButton = (Button) findViewById(R.id.dday_photo_button);
        resetPhotoButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);

        mTypeCodes = getResources().getStringArray(R.array.dday_type_array_code);
        mTypeNames = getResources().getStringArray(R.array.dday_type_array_name);
        // Empty means no photo. saveDDay calls isEmpty on it, so it has to start as a string
        // rather than null.
        mPath = "";

        // type icon
        mIconImageView = (ImageView) findViewById(R.id.add_dday_icon_photo);
        try {
            // mTypeCode is still null at this point, so this call only logs, and the icon keeps
            // its layout default.
            updateTypeIcon();
        } catch (Exception e) {
            Logger.logError(TAG, APP_NAME, e);
        }
        // voice input
        voiceClick = (ImageView) findViewById(R.id.speech_to_text);
        voiceClick.setOnClickListener(this);

        // Enabled from creation, so each system back press is routed to confirmExit instead of
        // closing the screen directly.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.logInfo(TAG, APP_NAME, "onCreate() OnBackPressedCallback handleOnBackPressed()");
                confirmExit();
            }
        };
        this.getOnBackPressedDispatcher().addCallback(this,callback);

        // Only one launcher is registered. pickPhoto branches on the same SDK check, so it uses
        // the one that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+ uses the photo picker
            // The photo picker returns a Uri, or null when the user cancels; onPhotoSelected
            // handles both cases.
            photoPickLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onPhotoSelected(uri));
        } else {
            // The gallery returns a result intent whose data is the image Uri; onImagePickResult
            // unpacks it.
            legacyPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onImagePickResult(result));
        }

        consentHelper = ConsentManager.getInstance(getApplicationContext());
        Logger.logInfo(TAG, APP_NAME, "onCreate() UMP SDK:canRequestAds()->"+ consentHelper.isGdprApplies(getApplicationContext()));
        Logger.logInfo(TAG, APP_NAME, "onCreate() UMP SDK:canRequestAds()->" + consentHelper.canRequestAds());
        Logger.logInfo(TAG, APP_NAME, "onCreate() UMP SDK:isPrivacyOptionsRequired()->" + consentHelper.isPrivacyOptionsRequired());

        // initialize the ads SDK off the main thread
        new Thread(this::initMobileAds).start();

        // Marks the listed device hashes as test devices for all later ad requests. It is set on
        // the main thread right after the init thread starts.
        RequestConfiguration testCodeConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build();
        MobileAds.setRequestConfiguration(testCodeConfiguration);

        adContainer = findViewById(R.id.view_ad);
        // post defers loading to a later pass of the main loop, when the container may already
        // have a measured width for buildAdSize; if it has none yet, buildAdSize uses the screen
        // width.
        adContainer.post(() -> loadAdsIfConsented());
    }

    /**
     * Runs on the worker thread started in onCreate. The completion callback only logs each
     * adapter's description and latency, each in its own try so that one bad entry does not stop
     * the rest.
     */
    private void initMobileAds() {
        MobileAds.initialize(this,initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                try {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Logger.logInfo(TAG, APP_NAME, String.format(Locale.ENGLISH, "onCreate() ads Adapter name: %s, Description: %s, Latency: %d", adapterClass,
                            status.getDescription(), status.getLatency()));
                } catch (Exception e) {
                    Logger.logError(TAG, APP_NAME, e);
                }
            }
        });

    }

    /**
     * Handles only RESULT_OK with a data intent. A cancel or an empty result leaves the current
     * photo and mPath unchanged.
     */
    private void onImagePickResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            loadPickedImage(uri);
        }
    }

    /**
     * Makes the container visible before the consent check, so the space is shown even when no ad
     * is requested. Any exception from the consent helper is logged and no banner loads.
     */
    private void loadAdsIfConsented() {
        adContainer.setVisibility(View.VISIBLE);
        try {
            Logger.logInfo(TAG, APP_NAME, "onCreate() run() UMP SDK:isGDPR()->" + consentHelper.isGdprApplies(getApplicationContext()));
            Logger.logInfo(TAG, APP_NAME, "onCreate() run() UMP SDK:canRequestAds()->" + consentHelper.canRequestAds());
            Logger.logInfo(TAG, APP_NAME, "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->" + consentHelper.isPrivacyOptionsRequired());

            if (consentHelper.canRequestAds()) {
                loadBannerAd();
            }
        } catch (Exception e) {
            Logger.logError(TAG, APP_NAME, e);
        }
    }

    /**
     * Creates a new AdView, puts it in place of whatever the container held, attaches a listener
     * that only logs, sizes it and starts the request. Exceptions are swallowed, and the lifecycle
     * methods cope with an adView that is null or never loaded.
     */
    private void loadBannerAd() {
        try {
            Logger.logInfo(TAG, APP_NAME, "ads loadBanner() \ud638\ucd9c\ub428");
            adView = new AdView(getApplicationContext());

            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Clearing first keeps a single banner in the container if this runs more than once.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override public void onAdClicked() {
                    Logger.logInfo(TAG, APP_NAME, "ads loadBanner() - onAdClicked()");
                }

                @Override public void onAdClosed() {
                    Logger.logInfo(TAG, APP_NAME, "ads loadBanner() - onAdClosed()");
                }

                @Override public void onAdFailedToLoad(LoadAdError adError) {
                    Logger.logInfo(TAG, APP_NAME, "ads loadBanner() - onAdFailedToLoad() \uad11\uace0\ub85c\ub4dc\uc5d0\ub7ec adError:"+adError);
                }

                @Override public void onAdImpression() {
                    Logger.logInfo(TAG, APP_NAME, "ads loadBanner() - onAdImpression()");
                }

                @Override public void onAdLoaded() {
                    Logger.logInfo(TAG, APP_NAME, "ads loadBanner() - onAdLoaded() : \uad11\uace0\ub85c\ub4dc\ub428");
                }

                @Override public void onAdOpened() {
                    Logger.logInfo(TAG, APP_NAME, "ads loadBanner() - onAdOpened()");
                }
            });

            // The size has to be set on the AdView before loadAd is called.
            AdSize adSize = buildAdSize();
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception e) {
            // ad loading failures are ignored
        }
    }

    /**
     * Converts the available width to dp for an anchored adaptive banner. For example, a container
     * 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, which is truncated to 392 dp. A
     * container not yet laid out reports 0, so the full screen width is used instead.
     */
    private AdSize buildAdSize() {
        // Determine the screen width (less decorations) to use for the ad width. If the ad hasn't been laid out, default to the full screen width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) { adWidthPixels = outMetrics.widthPixels; }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    /**
     * Stores the date and shows it in the date field.
     */
    public static void setDateText(Context context, String _date) {
        // The raw yyyy/MM/dd string is kept in dDayDate for saving, while the view shows it
        // reformatted with the date pattern from DateUtils. Because it writes through the static
        // dateValueView, an activity must have run onCreate before this is called.
        Logger.logInfo(TAG, APP_NAME, "printDate() - _date:"+_date);

        dDayDate = _date;
        String dateStr = DateUtils.parseDate(context, dDayDate).toString(DateUtils.getDatePattern(context));
        dateValueView.setText(dateStr);
    }

    /**
     * Shows the title in the action bar, or the default title if empty.
     */
    public static void setCustomTitle(String title) {
        // The title view lives in the static custom action bar inflated in onCreate. An empty
        // string restores the default add title, and any failure is logged while the title stays
        // as it was.
        try {
            if (!title.isEmpty()) {
                FontFitTextView mTitleTextView = mCustomAcitionBar.findViewById(R.id.mytitle);
                mTitleTextView.setText(title);
            } else {
                FontFitTextView mTitleTextView = mCustomAcitionBar.findViewById(R.id.mytitle);
                mTitleTextView.setText(R.string.add_dday_title);
            }
        } catch (Exception e) {
            Logger.logError(TAG, APP_NAME, e);
        }
    }

    /**
     * Returns the id the next inserted D-Day item is expected to get.
     */
    public long nextDDayId() {
        // Returns max(_id) + 1, so a largest id of 7 gives 8. An aggregate query returns one row
        // even for an empty table, so moveToFirst succeeds there too. Nothing is inserted or
        // reserved here; loadPickedImage uses the value only to name the image file before the row
        // exists.
        long id = 1;

        DbManager dbManager = DbManager.getInstance(AddDDayActivity.this);
        String sql = "select max(_id" + ") from " + "tb_my_dday_item";
        Cursor c = dbManager.fetchRawQuery("AddDDayActivity", sql, null);
        if (c.moveToFirst()) {
            long maxId = c.getLong(0);
            id = id + maxId;
        }
        c.close();

        Logger.logInfo(TAG, APP_NAME, "getNextDDayItemId()  - id : " + id);
        return id;
    }

    /**
     * Date picker that writes the chosen date back to the activity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * The dialog opens on today's date each time; an earlier chosen date is not preselected.
         * Calendar months are zero-based, which is the base DatePickerDialog expects.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(requireContext(), this, year, month, day);
        }

        /**
         * The month arrives zero-based, so 1 is added before padding: month 0 and day 5 become
         * "01" and "05", and the stored string reads year/01/05. getContext is the hosting
         * activity, which setDateText uses to look up the date format.
         */
        @Override public void onDateSet(DatePicker view, int year, int month, int day) {
            Logger.logInfo(TAG, APP_NAME, "onDateSet() - year, month, day : " + year + "," + month + "," + day);

            String dd = String.valueOf(day);
            if (day < 10) { dd = "0" + day; }

            String mm = String.valueOf(month + 1);
            if (month + 1 < 10) { mm = "0" + (month + 1); }

            final String selectedDate = year + "/" + mm + "/" + dd;

            setDateText(getContext(), selectedDate);
        }
    }

    /**
     * The View argument is not read. Each call shows a new fragment under the tag "datePicker".
     */
    public void showDatePickerDialog(View v) {
        AddDDayActivity.DatePickerFragment newFragment = new AddDDayActivity.DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_add_dday, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.logInfo(TAG, APP_NAME, "onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Save runs the same validation as the dialog path. If it fails, the activity stays open
        // and shows a toast.
        if (itemId == R.id.save) {
            saveDDay();
            return true;
        }

        // The Up arrow behaves like back and goes through confirmExit.
        if (itemId == android.R.id.home) {
            confirmExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        Logger.logInfo(TAG, APP_NAME, "onStart()");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.logInfo(TAG, APP_NAME, "onResume()");
        super.onResume();
        backgroundLayout.setBackgroundColor(Color.WHITE);
        try {
            // adView stays null when consent blocked loading, hence the checks here and in onPause
            // and onDestroy.
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    protected void onPause() {
        Logger.logInfo(TAG, APP_NAME, "onPause()");
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            // ignored
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.logInfo(TAG, APP_NAME, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo(TAG, APP_NAME, "onDestroy()");
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            // ignored
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and the row, label and value views of the type and date sections
        // share a branch. Title row clicks have a listener but no branch, so they do nothing here.
        int viewId = v.getId();

        // voice input
        if (viewId == R.id.speech_to_text) {
            startVoiceInput();
        }
        // pick a photo
        else if (viewId == R.id.dday_photo_button) {
            pickPhoto();
        }
        // remove the photo
        else if (viewId == R.id.dday_photo_reset) {
            try {
                // Restores the placeholder and its light dim, and clears mPath so saveDDay stores
                // no image.
                photoView.setImageDrawable(ContextCompat.getDrawable(AddDDayActivity.this, R.drawable.img_no_image_card_background));
                photoView.setColorFilter(ContextCompat.getColor(AddDDayActivity.this, R.color.blackOpacity15));
                mPath = "";
                Toast.makeText(AddDDayActivity.this, R.string.photo_toast_delete_msg2, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Logger.logError(TAG, APP_NAME, e);
                Toast.makeText(AddDDayActivity.this, R.string.prefs_toast_error_msg, Toast.LENGTH_LONG).show();
            }
        }
        // type selection dialog
        else if (viewId == R.id.dday_type_row || viewId == R.id.dday_type_row_text || viewId == R.id.dday_type_value) {

            int checked = -1; // nothing selected

            try {
                // The indexes must follow the order of codes in R.array.dday_type_array_code,
                // because the chosen index is looked up in mTypeCodes. When no type has been
                // chosen yet, mTypeCode is null and the switch throws. The catch then leaves
                // checked at -1.
                switch (mTypeCode) {
                    case "1030":
                        checked = 0;
                        break;
                    case "1010":
                        checked = 1;
                        break;
                    case "1020":
                        checked = 2;
                        break;
                    case "1000":
                        checked = 3;
                        break;
                    case "1040":
                        checked = 4;
                        break;
                    case "1050":
                        checked = 5;
                        break;
                    case "1060":
                        checked = 6;
                        break;
                    case "1070":
                        checked = 7;
                        break;
                    default:
                        checked = -1;
                        break;
                }
            } catch (Exception e) {
                Logger.logError(TAG, APP_NAME, e);
            }

            // The callback's index is used for both mTypeCodes and mTypeNames, so the code and
            // name arrays must have the same length and order.
            new MaterialDialog.Builder(AddDDayActivity.this).title(R.string.dday_type_label).items(R.array.dday_type_array_name).itemsCallbackSingleChoice(checked, (dialog, v1, which, text) -> {
                try {
                    Logger.logInfo(TAG, APP_NAME, "itemsCallbackSingleChoice() which, text : " + which + ", " + text);
                    // This callback is the only place mTypeCode gets a value, so saveDDay cannot
                    // pass its check until a choice is made here. An index outside the arrays
                    // throws, and the catch leaves the previous type in place.
                    mTypeCode = mTypeCodes[which];
                    mTypeName = mTypeNames[which];
                    // setTypeLabel updates the value text and then the icon for the new code.
                    setTypeLabel(mTypeName);
                } catch (Exception e) {
                    // ignored
                }
                return true;
            }).negativeText(android.R.string.cancel).show();
        }
        // date selection
        else if (viewId == R.id.dday_date_row || viewId == R.id.dday_date_row_text || viewId == R.id.dday_date_value) {

            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides a keyboard left open from title editing so it does not cover the date
                // picker.
                imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
            } catch (Exception e) {
                Logger.logError(TAG, APP_NAME, e);
            }

            showDatePickerDialog(dateValueView);
        }
    }

    /**
     * Uses the launcher that onCreate registered for this SDK level: the system photo picker
     * limited to images on Android 13 and above, otherwise a pick intent over external images.
     */
    public void pickPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+ uses the photo picker
            PickVisualMediaRequest request = new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
            photoPickLauncher.launch(request);
            return;
        }

        // legacy gallery picker
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        legacyPickLauncher.launch(intent);
    }

    /**
     * A null Uri means the picker was closed without a choice, so the current photo stays.
     */
    private void onPhotoSelected(@Nullable Uri uri) {
        if (uri != null) {
            loadPickedImage(uri);
        } else {
            Logger.logInfo(TAG, APP_NAME, "\uc774\ubbf8\uc9c0 \uc120\ud0dd \ucde8\uc18c\ub428");
        }
    }

    /**
     * Shared by both pickers. It decodes a downsampled copy, shows it, then writes it as a JPEG
     * under the app's Pictures/DDAY folder and records the path in mPath; a failed decode shows
     * the load-failed image and clears mPath.
     */
    private void loadPickedImage(Uri uri) {
        // This asks for read access that survives process restarts. The legacy gallery picker
        // (below Android 13) offers no persistable grant; the image is read now and saved as a copy.
        try {
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            Logger.logError(TAG, APP_NAME, e);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 reads every fourth pixel in each direction, so a 4000 x 3000 image
        // decodes as 1000 x 750, one sixteenth of the memory.
        options.inSampleSize = 4;

        Bitmap bitmap = null;
        try (InputStream stream = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            Logger.logError(TAG, APP_NAME, e);
        }

        // decodeStream returns null for data it cannot read, and a failed open leaves bitmap null
        // too, so both cases end here.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            photoView.setImageResource(R.drawable.img_load_fail_background);
            photoView.setColorFilter(ContextCompat.getColor(AddDDayActivity.this, R.color.blackOpacity15));
            mPath = "";
            return;
        }

        // Clips the drawn bitmap to the view's outline so the photo follows the view's shape.
        photoView.setClipToOutline(true);
        photoView.setImageBitmap(bitmap);
        photoView.setColorFilter(ContextCompat.getColor(AddDDayActivity.this, R.color.blackOpacity25));

        // the image file is named after the expected id of the new item
        long newId = nextDDayId();

        // With a largest id of 7 the file becomes 8.jpg. Picking again before saving reuses that
        // name, so the new copy overwrites the earlier one.
        try {
            mPath = saveImage(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DDAY", bitmap, String.valueOf(newId));
        } catch (IOException e) {
            Logger.logError(TAG, APP_NAME, e);
            mPath = "";
        }
    }

    // Saves the bitmap as a JPEG in the given sub directory; returns its path, or "" if compressing failed.
    private String saveImage(File storageDir,String dirName, Bitmap bitmap, String fileName) throws IOException {
        // mkdirs also creates missing parent folders. Its result is not checked, so a failure only
        // surfaces when the stream opens and throws IOException to the caller.
        File f = new File(storageDir, dirName);
        boolean compressed = false;

        if (!f.exists()) {
            f.mkdirs();
        }

        fileName += ".jpg";
        File image = new File(f, fileName);

        try (FileOutputStream fos = new FileOutputStream(image)) {
            // Quality 100 is the highest JPEG quality setting.
            compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        }

        Logger.logInfo(TAG, APP_NAME, "saveImage() - fileName: " + fileName);
        Logger.logInfo(TAG, APP_NAME, "saveImage() - fileFullPath: " + image.getAbsolutePath());

        return compressed ? image.getAbsolutePath() : "";
    }

    /**
     * After onCreate, exactly one of these is non-null, chosen by the SDK level.
     */
    private ActivityResultLauncher photoPickLauncher;
    private ActivityResultLauncher legacyPickLauncher;

    // inserts the recognized speech at the cursor position of the title
    final ActivityResultLauncher startActivityResultSTT = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // The launcher is registered in a field initializer, which runs when the activity
                // is constructed and so before it starts, as registerForActivityResult requires.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK is handled; a cancelled recognition changes nothing.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            Intent data = result.getData();
                            String resultStr = data.getStringExtra("result");
                            Logger.logInfo(TAG, APP_NAME, "startActivityResultSTT - " + resultStr);

                            // The first match is the recognizer's top result. An empty or missing
                            // list makes get(0) throw, and the catch drops the input.
                            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                            int cursorPosition = titleInput.getSelectionStart();
                            Logger.logInfo(TAG, APP_NAME, "startActivityResultSTT - cursorPosition :" + cursorPosition);

                            String text = titleInput.getText().toString();
                            int len = text.length();
                            Logger.logInfo(TAG, APP_NAME, "startActivityResultSTT -  text length :" + len);

                            // Splits the title at the cursor. For example, text "abcd" with the
                            // cursor at 2 and spoken "xy" gives "abxycd" with the cursor moved to
                            // 4. A negative selection start makes substring throw, and the input
                            // is dropped.
                            String str1 = text.substring(0, cursorPosition);
                            String str2 = text.substring(cursorPosition, len);
                            Logger.logInfo(TAG, APP_NAME, "startActivityResultSTT -  str1 : " + str1 + " - str2 : " + str2);

                            String voiceInput = matches.get(0);
                            Logger.logInfo(TAG, APP_NAME, "startActivityResultSTT -  voiceInput :" + voiceInput);
                            Logger.logInfo(TAG, APP_NAME, "startActivityResultSTT -  voiceInput length :" + voiceInput.length());

                            int newCursorPosition = cursorPosition + voiceInput.length();
                            Logger.logInfo(TAG, APP_NAME, "startActivityResultSTT -  newCursorPosition :" + newCursorPosition);

                            String newText = str1 + voiceInput + str2;
                            // setText fires the TextWatcher, so the action bar title follows the
                            // spoken input.
                            titleInput.setText(newText);
                            titleInput.setSelection(newCursorPosition);

                        } catch (Exception e) {
                            Logger.logError(TAG, APP_NAME, e);
                        }
                    }
                }
            });

    /**
     * If no speech recognizer activity is available, launch throws ActivityNotFoundException and a
     * toast reports it.
     */
    private void startVoiceInput() {
        Logger.logInfo(TAG, APP_NAME, "startVoiceRecognitionActivity()");

        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_to_give_dday_name));
            startActivityResultSTT.launch(intent);

        } catch (ActivityNotFoundException a) {
            String errorMessage = "Activity Not Found";
            Toast t = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG);
            t.show();
        }
    }

    // Asks whether to save when a title was entered, otherwise just closes.
    public void confirmExit() {
        Logger.logInfo(TAG, APP_NAME, "checkDday()");

        // The trimmed title decides. A blank title closes the activity without asking. Otherwise
        // OK runs saveDDay, which finishes only when the save succeeds, and Cancel closes without
        // saving.
        dDayTitle = titleInput.getText().toString().trim();
        Logger.logInfo(TAG, APP_NAME, "saveDday - mTypeCode, mDDayTitle, mDateCode : " + mTypeCode + ", " + dDayTitle + ", " + dDayDate);

        // If building or showing the dialog throws, the activity simply closes.
        try {
            if (!dDayTitle.isEmpty()) {
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher_dday).setTitle(getString(R.string.dday_confirm_save_title_msg)).setMessage(getString(R.string.prefs_back_press_msg)).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    saveDDay();
                    dialog.dismiss();
                }).setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    finish();
                    dialog.dismiss();
                }).create().show();

            } else {
                finish();
            }
        } catch (Exception e) {
            Logger.logError(TAG, APP_NAME, e);
            finish();
        }
    }

    // Validates the input, inserts the new item and returns its data to the caller.
    public void saveDDay() {

        Logger.logInfo(TAG, APP_NAME, "saveDday()");

        dDayTitle = titleInput.getText().toString().trim();
        Logger.logInfo(TAG, APP_NAME, "saveDday - mTypeCode, mDDayTitle, mDateCode : " + mTypeCode + ", " + dDayTitle + ", " + dDayDate);

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.logError(TAG, APP_NAME, e);
        }

        try {
            // If no type or date was chosen, mTypeCode or dDayDate is null and isEmpty throws. The
            // outer catch then shows the same save message, so both the empty and the null case
            // keep the activity open.
            if (mTypeCode.isEmpty() || dDayTitle.isEmpty() || dDayDate.isEmpty()) {
                try {
                    Toast.makeText(AddDDayActivity.this, R.string.prefs_toast_save_msg1, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Logger.logError(TAG, APP_NAME, e);
                    Toast.makeText(AddDDayActivity.this, R.string.prefs_toast_save_msg1, Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    mSvaeStartTime = System.currentTimeMillis();

                    long currentTimeMillis = System.currentTimeMillis();

                    // Defaults for a new item: in use, notification and widget on, lock screen and
                    // alert off, and empty icon, image and memo.
                    String ddayDisplay = "D";
                    String isUse = "Y";
                    String isNotification = "Y";
                    String isWidget = "Y";
                    String isLockScreen = "N";
                    String isAlert = "N";
                    String iconCode = "";
                    String imageSrc = "";
                    String ddayMemo = "";

                    ContentValues itemColumns = new ContentValues();

                    itemColumns.put("TYPE_CODE", mTypeCode);
                    itemColumns.put("DDAY_TITLE", dDayTitle);
                    itemColumns.put("DDAY_DATE", dDayDate);
                    itemColumns.put("DDAY_DISPLAY", ddayDisplay);
                    itemColumns.put("IS_USE", isUse);
                    // REG_DATE and UPDATE_DATE share one timestamp in epoch milliseconds.
                    itemColumns.put("REG_DATE", currentTimeMillis);
                    itemColumns.put("UPDATE_DATE", currentTimeMillis);
                    itemColumns.put("IS_NOTIFICATION", isNotification);
                    itemColumns.put("IS_WIDGET", isWidget);
                    itemColumns.put("IS_LOCK_SCREEN", isLockScreen);
                    itemColumns.put("IS_ALERT", isAlert);
                    itemColumns.put("ICON_CODE", iconCode);
                    itemColumns.put("IMAGE_SRC", imageSrc);
                    itemColumns.put("DDAY_MEMO", ddayMemo);

                    // ContentValues.put replaces the empty IMAGE_SRC set above.
                    if (!mPath.isEmpty()) {
                        itemColumns.put("IMAGE_SRC", mPath);
                    }

                    // The returned row id feeds the alarm code below: id 42 gives the string
                    // "100042" and the int 100042. From id 1000000 on, the joined string exceeds
                    // int range, so parseInt throws and the catch shows the save message after the
                    // row has already been inserted.
                    long insertReturnValue = DbManager.getInstance(AddDDayActivity.this).insertRow(TAG, "tb_my_dday_item", itemColumns);
                    // alarm code is "1000" followed by the new row id
                    int ddItemAlarmCode = Integer.parseInt("1000" + insertReturnValue);
                    mSvaeEndTime = System.currentTimeMillis();
                    Logger.logInfo(TAG, APP_NAME, "insertRowFromCV()  - INSERT RETURN _ID VALUE IS : " + insertReturnValue + ", loadTime : " + ((mSvaeEndTime - mSvaeStartTime) / 1000.0));

                    // Every new item is returned with isRun "N" and alarm datetime "0".
                    finishWithResult(insertReturnValue, "N", ddItemAlarmCode, "0", dDayTitle);

                } catch (Exception e) {
                    Logger.logError(TAG, APP_NAME, e);
                    Toast.makeText(AddDDayActivity.this, R.string.prefs_toast_save_msg1, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, APP_NAME, e);
            Toast.makeText(AddDDayActivity.this, R.string.prefs_toast_save_msg1, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Packs the new item's values into the result intent for the caller, narrowing the row id to
     * int for ALARM_DBID, then closes the activity.
     */
    private void finishWithResult(long ddItemDbId, String ddItemIsRun, int ddItemAlarmCode, String ddItemAlarmDatetime, String ddItemAlarmTitle) {

        Logger.logInfo(TAG, APP_NAME, "finishWithResult()  - dbid,  isRun, alarmCode, alarmDateTime, alarmTitle : " + ddItemDbId + ", " +
                "" + ddItemIsRun + ", " + ddItemAlarmCode + ", " + ddItemAlarmDatetime + ", " + ddItemAlarmTitle);

        Bundle bundle = new Bundle();
        bundle.putInt("ALARM_DBID", (int) ddItemDbId);
        bundle.putString("ALARM_ISRUN", ddItemIsRun);
        bundle.putInt("ALARM_CODE", ddItemAlarmCode);
        bundle.putString("ALARM_DATETIME", ddItemAlarmDatetime);
        bundle.putString("ALARM_TITLE", ddItemAlarmTitle);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Shows the icon that belongs to the selected type code.
    public void updateTypeIcon() {
        try {
            if (mTypeCode != null) {

                Drawable icon;

                // Uses the same codes as the type dialog's switch. An unknown code gets the
                // default icon, while a null code skips the update entirely.
                switch (mTypeCode) {
                    case "1030":
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_birthday_24px);
                        break;
                    case "1010":
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_anniversary_24px);
                        break;
                    case "1020":
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_engagement_24px);
                        break;
                    case "1000":
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_wedding_24px);
                        break;
                    case "1040":
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_act_event_24px);
                        break;
                    case "1050":
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_memorial_24px);
                        break;
                    case "1060":
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_love_24px);
                        break;
                    case "1070":
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_party_popper_24px);
                        break;
                    default:
                        icon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_dday_default_24px);
                        break;
                }
                mIconImageView.setImageDrawable(icon);
            } else {
                Logger.logDebug(TAG, APP_NAME, "mTypeCode is null");
            }

        } catch (Exception e) {
            Logger.logError(TAG, APP_NAME, e);
        }

    }

    /**
     * Called from the type dialog after mTypeCode has been set, which updateTypeIcon then reads.
     */
    public void setTypeLabel(String typeLabel) {
        mTypeTextView.setText(typeLabel);

        try {
            updateTypeIcon();
        } catch (Exception e) {
            Logger.logError(TAG, APP_NAME, e);
        }

    }

}
