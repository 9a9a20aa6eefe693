/*
 * Edits one stored D-day row. onCreate takes the row id from the launching intent, wires the form
 * views to the shared onClick router, registers a photo-picker launcher and starts ad setup. It
 * then schedules refreshDisplay to fill the form from tb_my_dday_item. The selection dialogs write
 * the chosen codes, names and indices into instance fields, and the date picker fragment writes
 * the static mDateString and mDateCode. A picked photo is copied into app storage and its path is
 * kept in mImagePathAfter. saveDday checks type, title and date, writes the values back by _id,
 * unregisters the old alarm and returns the new alarm data to the caller before finishing.
 */
package com.tordaro.smartdday.activities;

import app.date.CommonUtils;
import app.date.ConsentManager;
import app.date.DateUtils;
import app.date.Logger;
import app.date.StorageDirs;
import app.dday.DbManager;
import dday.model.BitmapUtils;
import dday.model.DdayEntry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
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
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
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
import com.tordaro.smartdday.utils.LinedEditText;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

/**
 * 디데이 수정 처리 액티비티
 */
public class EditDDayActivity extends AppCompatActivity implements View.OnClickListener {

    // dday list item when selected.
    int mDbId;
    int mRefer;

    /**
     * Wall-clock stamps taken around a database update. Their difference is logged in seconds as
     * loadTime.
     */
    long mSaveStartMillis = 0;
    long mSaveEndMillis = 0;

    // item values
    String mTypeCode;
    /**
     * Trimmed title text, captured in saveDday and checkDday. It must be non-empty for a save to
     * happen.
     */
    String mTitle;
    /**
     * Static so that setDateText and the static DatePickerFragment can update it. Holds the raw
     * stored date string, which saveDday writes to DDAY_DATE and passes to the D-day calculation
     * for the alarm time.
     */
    static String mDateCode;
    String mMemo;
    String mDisplayCode;
    String mShowPositionCode;
    String mShowPositionValue;
    String mShowPositionNotiCode;
    String mShowPositionWidgetCode;
    String mShowPositionLockCode;
    /**
     * mImagePath is the path refreshDisplay shows. mImagePathAfter is a copy saved in this session
     * and is empty when there is none. When set, it wins over the stored path both on screen and
     * when saveDday writes IMAGE_SRC.
     */
    String mImagePath;
    String mImagePathAfter;
    String mAlertTimeCode;

    // views
    LinearLayout rootLayout;
    LinearLayout typeLayout;
    TextView typeHintView;
    /**
     * The static views let the static setters and the nested DatePickerFragment reach them without
     * an activity reference. They point at whatever views the latest onCreate found.
     */
    static TextView typeTextView;
    LinearLayout dateLayout;
    TextView dateHintView;
    LinearLayout alertTimeLayout;
    TextView alertTimeHintView;
    static  TextView alertTimeTextView;
    CheckBox alertCheckBox;
    static TextView dateTextView;
    LinearLayout displayLayout;
    TextView displayTextView;
    static TextView notiTimeTextView;
    LinearLayout positionLayout;
    TextView positionTextView;
    static  TextView widgetTextView;
    ImageView photoView;
    Button resetImageButton;
    Button pickImageButton;
    LinearLayout alertLayout;
    TextView helpTextView;
    static LinedEditText memoEdit;
    static EditText titleEdit;
    /**
     * Custom action-bar layout, kept so setActionBarTitle can find its title text view whenever
     * the title field changes.
     */
    static View actionBarView;

    /**
     * Index fields remember the current choice of each single-choice dialog, so the dialog reopens
     * with that row checked. refreshDisplay and the selection callbacks keep each index in step
     * with its code field.
     */
    String mTypeName;
    int mTypeIndex;
    String mAlertTimeName;
    int mAlertTimeIndex;
    String mDisplayName;
    int mDisplayIndex;

    // list item values
    String[] mTypeCodes;
    /**
     * Read as parallel code/name pairs: one row index from a dialog picks both the stored code and
     * the shown name.
     */
    String[] mTypeNames;
    String[] mAlertTimeCodes;
    String[] mAlertTimeNames;
    String[] mDisplayCodes;
    String[] mDisplayNames;
    String[] mPositionCodes;
    String[] mPositionNames;

    /**
     * Date string that DatePickerFragment parses to preset its calendar. refreshDisplay seeds it
     * from the row, and onDateSet replaces it with the picked date.
     */
    static String mDateString;
    LayoutInflater mInflater;
    /**
     * Application context used to read the type icon typed array in refreshDisplay.
     */
    Context mAppContext;

    /**
     * ActivityResultLauncher : 음성입력.
     */
    final ActivityResultLauncher<Intent> memoVoiceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Dictation for the memo. The first recognition result is spliced in at the cursor
                // instead of replacing the memo. For example, memo "abcd" with the cursor at 2 and
                // result "XY" becomes "abXYcd" with the cursor at 4. Any exception, such as an
                // empty result list or a missing selection, is logged and leaves the memo
                // unchanged, because setText runs last.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            Intent data = result.getData();
                            // The "result" extra is only logged. The inserted text comes from
                            // RecognizerIntent.EXTRA_RESULTS.
                            String textResult = data.getStringExtra("result");
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher - " + textResult);
                            ArrayList<String> voiceInResults = data.getStringArrayListExtra(
                                    RecognizerIntent.EXTRA_RESULTS);

                            // 1)현재 위치 저장.
                            int cursorPosition = memoEdit.getSelectionStart();
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher - cursorPosition :" + cursorPosition);

                            // 2)현재 텍스트 저장.
                            String text = memoEdit.getText().toString();
                            int textLength = text.length();
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  text length :" + textLength);

                            // 3)커서 기준 텍스트 나눔
                            String str1 = text.substring(0, cursorPosition);
                            String str2 = text.substring(cursorPosition, textLength);
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  str1 : " + str1 + " - str2 : " + str2);

                            // 4)전환된 텍스트 저장.
                            String voiceInput = voiceInResults.get(0);
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  voiceInput :" + voiceInput);

                            // 5)전환된 텍스트 길이
                            int voiceInputLength = voiceInput.length();
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  voiceInput length :" + voiceInputLength);

                            // 6)커서 위치 계산
                            int newCursorPosition = cursorPosition + voiceInputLength;
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  newCursorPosition :" + newCursorPosition);

                            // 7)텍스트 생성
                            String replaceText = str1 + voiceInput + str2;

                            // 8)텍스트 세팅
                            memoEdit.setText(replaceText);
                            // setText resets the selection, so the cursor is put back after the
                            // inserted words using the offset computed above.
                            memoEdit.setSelection(newCursorPosition);
                        }
                        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
                    }
                }
            });

    /**
     * ActivityResultLauncher : 음성입력.
     */
    final ActivityResultLauncher<Intent> titleVoiceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Same splice-at-cursor logic as the memo launcher, applied to the title. The
                // title TextWatcher then copies the new text to the action bar.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            Intent data = result.getData();
                            String textResult = data.getStringExtra("result");
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher - " + textResult);
                            ArrayList<String> voiceInResults = data.getStringArrayListExtra(
                                    RecognizerIntent.EXTRA_RESULTS);

                            // 1)현재 위치 저장.
                            int cursorPosition = titleEdit.getSelectionStart();
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher - cursorPosition :" + cursorPosition);

                            // 2)현재 텍스트 저장.
                            String text = titleEdit.getText().toString();
                            int textLength = text.length();
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  text length :" + textLength);

                            // 3)커서 기준 텍스트 나눔
                            String str1 = text.substring(0, cursorPosition);
                            String str2 = text.substring(cursorPosition, textLength);
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  str1 : " + str1 + " - str2 : " + str2);

                            // 4)전환된 텍스트 저장.
                            String voiceInput = voiceInResults.get(0);
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  voiceInput :" + voiceInput);

                            // 5)전환된 텍스트 길이
                            int voiceInputLength = voiceInput.length();
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  voiceInput length :" + voiceInputLength);

                            // 6)커서 위치 계산
                            int newCursorPosition = cursorPosition + voiceInputLength;
                            Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher -  newCursorPosition :" + newCursorPosition);

                            // 7)텍스트 생성
                            String replaceText = str1 + voiceInput + str2;

                            // 8)텍스트 세팅
                            titleEdit.setText(replaceText);
                            titleEdit.setSelection(newCursorPosition);
                        }
                        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
                    }
                }
            });

    /**
     * ActivityResultLauncher : 사진 불러오기.
     */
    final ActivityResultLauncher<Intent> imageResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Gallery result handler. It decodes the chosen image, shows it without the grey
                // tint and saves a JPEG copy whose path goes to mImagePathAfter.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Logger.logInfo("EditDDayActivity", "DDAY", "ActivityResultLauncher  - startActivityResultForGallery : " + result.getResultCode());
                        try {
                            Intent data = result.getData();
                            // A RESULT_OK with no intent carries no URI to read, so nothing
                            // changes.
                            if (data == null) { return; }

                            Bitmap bmpImage = null;

                            try {
                                // Unlike loadImage, this decodes at full size with no sampling.
                                InputStream imageStream = getContentResolver().openInputStream(data.getData());
                                bmpImage = BitmapFactory.decodeStream(imageStream);
                                imageStream.close();

                                photoView.setImageBitmap(bmpImage);
                                photoView.setColorFilter(ContextCompat.getColor(EditDDayActivity.this, R.color.transparent));
                            }
                            catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

                            // 선택한 이미지 저장
                            try {
                                // The copy is named after mDbId through the static bridge. If
                                // decoding failed, bmpImage is null, the save throws inside this
                                // try, and mImagePathAfter keeps its earlier value.
                                mImagePathAfter = saveImageFor(EditDDayActivity.this, bmpImage, mDbId + "");
                            }
                            catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
                        }
                        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
                    }
                }
            });

    /**
     * Dialog OK. On success saveDday finishes the activity through finishWithResult. On a
     * validation or save error it only shows a toast, so the editor stays open after this dialog
     * closes.
     */
    private final DialogInterface.OnClickListener saveClickListener = (dialog, which) -> {
        saveDday();
        dialog.dismiss();
    };

    /**
     * Dialog Cancel leaves without calling saveDday. Values changed in the form since the last
     * refresh are not written.
     */
    private final DialogInterface.OnClickListener discardClickListener = (dialog, which) -> {
        finish();
        dialog.dismiss();
    };

    // 디데이 타입 선택 콜백.
    private boolean onTypeSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Returning true lets MaterialDialogs keep the tapped row checked. Index, code and name
        // are all taken from the same row index, so they stay consistent with one another.
        try {
            Logger.logInfo("EditDDayActivity", "DDAY", "itemsCallbackSingleChoice() which, text : " + which + ", " + text);
            mTypeIndex = which;
            mTypeCode = mTypeCodes[which];
            mTypeName = mTypeNames[which];
            // setTypeText also swaps the type icon, which reads mTypeCode, so the code has to be
            // assigned before this call as it is above.
            setTypeText(mTypeName);
        }
        catch (Exception ignored) {}
        return true;
    }

    // 디데이 표시 형태 선택 콜백.
    private boolean onDisplaySelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // Same pattern as the type callback. mDisplayCode is what saveDday stores in DDAY_DISPLAY
        // and passes to the D-day calculation.
        try {
            Logger.logInfo("EditDDayActivity", "DDAY", "itemsCallbackSingleChoice() which, text : " + which + ", " + text);
            mDisplayIndex = which;
            mDisplayCode = mDisplayCodes[which];
            mDisplayName = mDisplayNames[which];
            setDisplayText(mDisplayName);
        }
        catch (Exception ignored) {}
        return true;
    }

    // 표시항목 다중 선택 콜백.
    private boolean onPositionsSelected(MaterialDialog dialog, Integer[] selectedIndices, CharSequence[] selection) {
        // Rebuilds the notification and widget flags from scratch. Both start at N, and only a
        // selected code of "1" or "2" turns one back to Y, so unchecking a row clears its flag.
        // mShowPositionLockCode keeps the value loaded from the row.
        try {
            mShowPositionNotiCode = "N";
            mShowPositionWidgetCode = "N";

            int selectLength = selectedIndices.length;
            StringBuilder builder = new StringBuilder();
            StringBuilder valueBuilder = new StringBuilder();
            String itemCode;
            String itemValue;

            // Each pass appends a code and a name, each followed by a comma. With selected rows
            // whose codes are "1" and "2", the code string grows to "1,2," before trimming.
            for (int i = 0; i < selectLength; i++) {
                Logger.logInfo("EditDDayActivity", "DDAY", "linearDDayPosition - which[" + i + "] : " + selectedIndices[i]);
                itemCode = mPositionCodes[selectedIndices[i]];
                builder.append(itemCode);
                builder.append(",");
                itemValue = mPositionNames[selectedIndices[i]];
                valueBuilder.append(itemValue);
                valueBuilder.append(",");
                Logger.logInfo("EditDDayActivity", "DDAY", "linearDDayPosition - code : " + builder);
                Logger.logInfo("EditDDayActivity", "DDAY", "linearDDayPosition - value : " + valueBuilder);

                // update
                if (mPositionCodes[selectedIndices[i]].equals("1")) { mShowPositionNotiCode = "Y"; }
                if (mPositionCodes[selectedIndices[i]].equals("2")) { mShowPositionWidgetCode = "Y"; }

                Logger.logInfo("EditDDayActivity", "DDAY", "linearDDayPosition - mShowPositionNotiCode : " + mShowPositionNotiCode);
                Logger.logInfo("EditDDayActivity", "DDAY", "linearDDayPosition - mShowPositionWidgetCode : " + mShowPositionWidgetCode);
            }

            // Drops the single trailing comma, giving "1,2". With nothing selected both builders
            // stay empty, so the code and the shown value become empty strings.
            if (builder.length() > 0) {
                builder = new StringBuilder(builder.substring(0, builder.length() - 1));
                valueBuilder = new StringBuilder(valueBuilder.substring(0, valueBuilder.length() - 1));
            }

            mShowPositionCode = builder.toString();
            mShowPositionValue = valueBuilder.toString();
            setPositionText(mShowPositionValue);
        }
        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
        return true;
    }

    // 알람 시간 선택 콜백.
    private boolean onAlertTimeSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // The chosen code is later parsed by saveDday as a whole number of hours. The index makes
        // this row preselected the next time the dialog opens.
        try {
            Logger.logInfo("EditDDayActivity", "DDAY", "itemsCallbackSingleChoice() which, text : " + which + ", " + text);
            mAlertTimeIndex = which;
            mAlertTimeCode = mAlertTimeCodes[which];
            mAlertTimeName = mAlertTimeNames[which];
            setAlertTimeText(mAlertTimeName);
        }
        catch (Exception ignored) {}
        return true;
    }

    /**
     * The title field uses IME_ACTION_DONE. On Done the keyboard is hidden and returning true
     * consumes the action. Other actions return false and keep their default handling.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                }
                catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
                return true;
            }
            return false;
        }
    };

    /**
     * Reacts only to the alert checkbox. Checking it enables the alert-time view in the note
     * color; unchecking disables it and uses the member-button color.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int viewId = buttonView.getId();

            if (viewId == R.id.checkbox_add_dday_addsub_alert) {
                if (isChecked) {
                    alertTimeTextView.setEnabled(true);
                    alertTimeTextView.setTextColor(ContextCompat.getColor(EditDDayActivity.this, R.color.color_note));
                }
                else {
                    alertTimeTextView.setEnabled(false);
                    alertTimeTextView.setTextColor(ContextCompat.getColor(EditDDayActivity.this, R.color.color_member_button));
                }
            }
        }
    };

    /**
     * 이미지 선택 이후 URI 콜백 처리.
     */
    private void onImagePicked(Uri uri) {
        // The photo picker hands back a null URI when the user backs out, so that case only logs.
        if (uri != null) {
            loadImage(uri);
        }
        else {
            Logger.logInfo("EditDDayActivity", "DDAY", "이미지 선택 취소됨");
        }
    }

    /**
     * Android 12 이하용 picker 결과 콜백 처리.
     */
    private void onPickerResult(ActivityResult result) {
        // Legacy ACTION_PICK result. The URI is the data of the returned intent, and a cancel or
        // empty result is ignored.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();
            loadImage(uri);
        }
    }

    /**
     * 선택한 이미지를 표시하고 저장한다.
     */
    private void loadImage(Uri uri) {
        // Keeps read access to the URI across process restarts. The legacy picker (Android 12 and
        // lower) offers no persistable grant; the image is read now and saved as a copy anyway.
        try {
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        catch (SecurityException ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 keeps every fourth pixel in each direction. A 4000 x 3000 photo
        // decodes to 1000 x 750, one sixteenth of the pixels, which bounds memory for display and
        // saving.
        options.inSampleSize = 4;  // 이미지 크기를 1/4로 줄여서 로드
        Bitmap bitmap = null;
        // try-with-resources closes the stream even when decoding fails. An unreadable URI
        // surfaces as an IOException and leaves bitmap null.
        try (InputStream imageStream = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        }
        catch (IOException ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

        // A null or zero-sized bitmap means the pick could not be decoded. The else branch then
        // shows the failure image and clears mImagePathAfter, so saveDday leaves the stored
        // IMAGE_SRC as it was.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // Clips the photo to the view's outline before the bitmap is set.
            photoView.setClipToOutline(true);
            photoView.setImageBitmap(bitmap);
            photoView.setColorFilter(ContextCompat.getColor(this, R.color.transparent));
            try {
                // The copy is named after mDbId, so picking again for the same D-day overwrites
                // the same file instead of adding another.
                mImagePathAfter = saveImage(bitmap, String.valueOf(mDbId));
            }
            catch (IOException ex) {
                Logger.logError("EditDDayActivity", "DDAY", ex);
                // On a write error the preview stays on screen, but the empty path means saveDday
                // will not change IMAGE_SRC.
                mImagePathAfter = "";
            }
        }
        else {
            photoView.setImageResource(R.drawable.img_load_fail_background);
            photoView.setColorFilter(ContextCompat.getColor(this, R.color.rounded_imageview_gray));
            mImagePathAfter = "";
        }
    }

    /**
     * ==========================================================================================================
     * 구글 애드몹 관련
     * ==========================================================================================================
     */
    // 배너 광고 컨테이너.
    private com.google.android.gms.ads.AdView adView;
    /**
     * Hosts the banner. loadBanner replaces its children and createAdSize measures its width.
     */
    private FrameLayout adContainer;

    /**
     * MobileAds 초기화 후 어댑터별 상태를 로그로 남긴다.
     */
    private void initMobileAds() {
        // Runs on the background thread started in onCreate. The completion callback only logs
        // each adapter's description and latency, and an error on one adapter is logged without
        // ending the loop.
        MobileAds.initialize(this, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                try {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Logger.logInfo("EditDDayActivity", "DDAY", String.format(
                            Locale.ENGLISH,
                            "onCreate() ads Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass,
                            status.getDescription(),
                            status.getLatency()));
                }
                catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
            }
        });
    }

    /**
     * UMP 동의 상태를 확인하고 광고를 로드합니다.
     */
    private ConsentManager mConsentManager;

    /**
     * The container is made visible first. A banner is requested only when the consent manager
     * reports that ads may be requested; otherwise the container stays empty.
     */
    private void checkConsentAndLoadAds() {
        adContainer.setVisibility(View.VISIBLE);
        try {
            Logger.logInfo("EditDDayActivity", "DDAY", "onCreate() run() UMP SDK:isGDPR()->" + mConsentManager.isGdprApplies(getApplicationContext()));
            Logger.logInfo("EditDDayActivity", "DDAY", "onCreate() run() UMP SDK:canRequestAds()->" + mConsentManager.canRequestAds());
            Logger.logInfo("EditDDayActivity", "DDAY", "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->" + mConsentManager.isPrivacyOptionsRequired());

            if (mConsentManager.canRequestAds()) {
                loadBanner();
            }
        }
        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
    }

    /**
     * Order matters here. Views are found before listeners and the static setters use them. The
     * picker launcher is registered during onCreate, before the activity starts. The refresh is
     * scheduled last so that it runs on the main looper after every field is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("EditDDayActivity", "DDAY", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_dday_layout);

        // custom action Bar.
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull fails at once if the theme provides no action bar, since the custom title
        // view depends on one.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mInflater = LayoutInflater.from(this);
        // Inflated without a parent because setCustomView attaches it to the action bar with
        // full-size layout parameters.
        actionBarView = mInflater.inflate(R.layout.actionbar_back, null);
        FontFitTextView menuTextView = actionBarView.findViewById(R.id.actionbar_back_textview_menu);
        menuTextView.setText(R.string.add_dday_10);
        getSupportActionBar().setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        rootLayout = findViewById(R.id.activity_root);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Row id of the D-day to edit, 0 when the extra is missing. It is spliced into every where
        // clause as "_id = id".
        mDbId = intent.getIntExtra("INTENT_DDAY_ID", 0);
        mRefer = intent.getIntExtra("INTENT_REFER", 1);
        Logger.logInfo("EditDDayActivity", "DDAY", "mDbId : " + mDbId);
        Logger.logInfo("EditDDayActivity", "DDAY", "mRefer : " + mRefer);

        typeLayout = findViewById(R.id.ll_select_dday_type);
        typeHintView = findViewById(R.id.textview_add_dday_type);
        typeTextView = findViewById(R.id.textview_add_dday_type_value);

        dateLayout = findViewById(R.id.ll_select_dday_date);
        dateHintView = findViewById(R.id.textview_add_dday_date);

        titleEdit = findViewById(R.id.et_add_dday_title);
        titleEdit.setTypeface(Typeface.DEFAULT);

        // Keeps the action-bar title in step with the title field, including text set by
        // refreshDisplay and by dictation.
        TextWatcher titleTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                setActionBarTitle(s.toString());
            }
        };
        titleEdit.addTextChangedListener(titleTextWatcher);

        alertTimeLayout = findViewById(R.id.ll_select_dday_add_sub_title_time);
        alertTimeHintView = findViewById(R.id.textview_add_dday_add_sub_title_time);
        dateTextView = findViewById(R.id.textview_add_dday_date_value);

        displayLayout = findViewById(R.id.ll_select_dday_display);
        displayTextView = findViewById(R.id.textview_add_dday_display);
        notiTimeTextView = findViewById(R.id.textview_add_dday_display_value);

        positionLayout = findViewById(R.id.ll_select_dday_position);
        positionTextView = findViewById(R.id.textview_add_dday_position);
        widgetTextView = findViewById(R.id.textview_add_dday_position_value);

        photoView = findViewById(R.id.rounded_imageview_add_dday_photo);
        resetImageButton = findViewById(R.id.button_add_dday_remove_photo);
        pickImageButton = findViewById(R.id.button_add_dday_select_photo);

        alertLayout = findViewById(R.id.ll_alert_checkbox);
        helpTextView = findViewById(R.id.textview_add_dday_checkbox_help_contents);

        memoEdit = findViewById(R.id.et_add_dday_memo);

        // The hint, value and container of each setting row go to the same onClick branch, so a
        // tap anywhere on the row opens its dialog.
        typeLayout.setOnClickListener(this);
        typeHintView.setOnClickListener(this);
        typeTextView.setOnClickListener(this);

        dateLayout.setOnClickListener(this);
        dateHintView.setOnClickListener(this);
        titleEdit.setOnClickListener(this);

        alertTimeLayout.setOnClickListener(this);
        alertTimeHintView.setOnClickListener(this);
        dateTextView.setOnClickListener(this);

        displayLayout.setOnClickListener(this);
        displayTextView.setOnClickListener(this);
        notiTimeTextView.setOnClickListener(this);

        positionLayout.setOnClickListener(this);
        positionTextView.setOnClickListener(this);
        widgetTextView.setOnClickListener(this);

        resetImageButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);

        alertLayout.setOnClickListener(this);
        helpTextView.setOnClickListener(this);

        memoEdit.setOnClickListener(this);

        // 타이틀 에디트 텍스트 엔터키 처리.
        titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        titleEdit.setOnEditorActionListener(onEditorActionListener);

        alertTimeTextView = findViewById(R.id.button_add_dday_addsub_alert_time_value);
        alertTimeTextView.setOnClickListener(this);

        alertCheckBox = findViewById(R.id.checkbox_add_dday_addsub_alert);
        // The listener is attached before refreshDisplay runs, so applying the stored alert flag
        // later also passes through it.
        alertCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);

        // code, name 배열.
        mTypeCodes = getResources().getStringArray(R.array.dday_type_codes);
        mTypeNames = getResources().getStringArray(R.array.dday_type);
        mAlertTimeCodes = getResources().getStringArray(R.array.alert_time_codes);
        mAlertTimeNames = getResources().getStringArray(R.array.alert_time);
        mDisplayCodes = getResources().getStringArray(R.array.dday_display_codes);
        mDisplayNames = getResources().getStringArray(R.array.dday_display);
        mPositionCodes = getResources().getStringArray(R.array.dday_item_show_position_codes);
        mPositionNames = getResources().getStringArray(R.array.dday_item_show_position_values);
        // Starts empty so the isEmpty checks in refreshDisplay, saveDday and loadImage see "no new
        // photo" until one is saved.
        mImagePathAfter = "";
        mAppContext = getApplicationContext();

        // 타입 아이콘.
        typeIconView = findViewById(R.id.imageview_add_dday_type_icon);

        // 음성지원 버튼 처리.
        titleVoiceButton = findViewById(R.id.button_add_dday_title_voice_input);
        titleVoiceButton.setOnClickListener(this);
        memoVoiceButton = findViewById(R.id.button_add_dday_memo_voice_input);
        memoVoiceButton.setOnClickListener(this);

        // Back presses go through checkDday, which may ask whether to save instead of leaving at
        // once.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                checkDday();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        // ActivityResultLauncher:: 사진 선택 런처 등록.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 33 : Android 13
            // Android 13 이상에서는 최신 PhotoPicker 사용
            visualPickLauncher = registerForActivityResult(
                    new ActivityResultContracts.PickVisualMedia(),
                    this::onImagePicked
            );
        }
        else {
            // 12 이하에서는 ACTION_PICK Intent 사용
            legacyPickLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onPickerResult
            );
        }

        /*
         * ==========================================================================================================
         * UMP SDK::애드몹 관련.
         * ==========================================================================================================
         */
        // 1)UMP 동의 관리자.
        mConsentManager = ConsentManager.getInstance(getApplicationContext());
        // Consent state is logged here once and again when the posted banner check runs.
        Logger.logInfo("EditDDayActivity", "DDAY", "onCreate() UMP SDK:canRequestAds()->" + mConsentManager.isGdprApplies(getApplicationContext()));
        Logger.logInfo("EditDDayActivity", "DDAY", "onCreate() UMP SDK:canRequestAds()->" + mConsentManager.canRequestAds());
        Logger.logInfo("EditDDayActivity", "DDAY", "onCreate() UMP SDK:isPrivacyOptionsRequired()->" + mConsentManager.isPrivacyOptionsRequired());

        // 2)애드몹 광고 초기화.
        new Thread(this::initMobileAds).start();

        //▶Test 디바이스 설정.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build();
        // Applies the test device ids process-wide before loadBanner builds any ad request.
        MobileAds.setRequestConfiguration(configuration);

        // 3)구글 애드몹.
        adContainer = findViewById(R.id.ads_fragment_container);
        // post delays the consent check and banner load until the container has been laid out, so
        // createAdSize can read a real width.
        adContainer.post(this::checkConsentAndLoadAds);

        // The stored row fills the form once; a later start (back from the photo picker or
        // dictation) keeps the unsaved edits.
        scheduleRefresh();
    }

    /**
     * 디데이 위치.
     */
    // set item position code and return name.
    public String getShowPositionValues(String _code) {
        // Turns a comma list of 1-based codes into display names: code n reads index n-1 of
        // mPositionNames, so "1,2" yields the first two names joined by a comma. An empty string
        // splits into one empty piece, parseInt throws, and the catch returns an empty string. A
        // code outside the array also ends in the catch, returning the names gathered so far with
        // their trailing comma.
        Logger.logInfo("EditDDayActivity", "DDAY", "getShowPositionValues() - _code : " + _code);
        StringBuilder builder = new StringBuilder();
        StringBuilder valueBuilder = new StringBuilder();

        try {
            String[] positionArr = _code.split(",");
            int posCode;
            String positionCode;
            String positionValue;

            for (String s : positionArr) {
                posCode = Integer.parseInt(s) - 1;
                positionCode = mPositionCodes[posCode];
                builder.append(positionCode);
                builder.append(",");
                positionValue = mPositionNames[posCode];
                valueBuilder.append(positionValue);
                valueBuilder.append(",");
            }

            if (builder.length() > 0) {
                valueBuilder = new StringBuilder(valueBuilder.substring(0, valueBuilder.length() - 1));
            }
        } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
        return valueBuilder.toString();
    }

    /**
     * 디데이 타입 코드를 index로 변환.
     */
    public int getTypeCodePosition(String code) {
        // Matches case-insensitively against mTypeCodes. An unknown code falls back to index 0,
        // the first type. A null code throws on compareToIgnoreCase.
        Logger.logInfo("EditDDayActivity", "DDAY", "getTypeCodePosition() - code : " + code);

        for (int i = 0; i < mTypeCodes.length; i++) {
            if (code.compareToIgnoreCase(mTypeCodes[i]) == 0)
                return i;
        }
        return 0;
    }

    /**
     * 디데이 타입별 이미지 가져오기.
     */
    ImageView typeIconView;
    /**
     * Both voice buttons are found in onCreate and reach startTitleVoiceInput and
     * startMemoVoiceInput through onClick.
     */
    ImageView titleVoiceButton;
    ImageView memoVoiceButton;

    /**
     * The icon follows the mTypeCode field, so callers assign mTypeCode first. Codes not listed
     * get the default D-day icon. A null mTypeCode throws in the string switch and is logged,
     * leaving the current icon.
     */
    public void setTypeIcon(String aIconType) {
        try {
            Drawable iconDrawable;

            // 디데이 앱 기능 : 테마 별 아이콘 선택
            switch (mTypeCode) {
                case "1030":
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_birthday_24px);
                    break;
                case "1010":
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_anniversary_24px);
                    break;
                case "1020":
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_engagement_24px);
                    break;
                case "1000":
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_wedding_24px);
                    break;
                case "1040":
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_act_event_24px);
                    break;
                case "1050":
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_memorial_24px);
                    break;
                case "1060":
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_love_24px);
                    break;
                case "1070":
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_party_popper_24px);
                    break;
                default:
                    iconDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_dday_default_24px);
            }

            typeIconView.setImageDrawable(iconDrawable);
        }
        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
    }

    /**
     * PhotoPicker 이미지 선택 실행.
     * 1)Android 13 이상 : ActivityResultContracts.PickVisualMedia
     * 2)Android 12 이하 : Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
     */
    private ActivityResultLauncher<PickVisualMediaRequest> visualPickLauncher;
    /**
     * Only the launcher matching the running SDK level is registered in onCreate; the other field
     * stays null.
     */
    private ActivityResultLauncher<Intent> legacyPickLauncher;

    /**
     * Uses the same SDK check as onCreate, so it calls the launcher that was actually registered.
     */
    public void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 1)Android 13 이상인 경우...
            visualPickLauncher.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
        }
        else {
            // 2)Android 12 이하인 경우...
            Intent intent = new Intent(Intent.ACTION_PICK);
            // ACTION_PICK on the MediaStore images collection with an image MIME type, so a
            // gallery app returns a content URI in the result data for onPickerResult.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            legacyPickLauncher.launch(intent);
        }
    }

    /**
     * Sets the label, then the icon. The icon depends on mTypeCode already holding the code for
     * this name.
     */
    public void setTypeText(String text) {
        typeTextView.setText(text);
        try {
            setTypeIcon(mTypeCode);
        }
        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
    }
    /**
     * Stores the raw text as mDateCode for saving, then shows it reformatted with the date pattern
     * DateUtils gives for the context. The raw value is stored before parsing, so text that fails
     * to parse is still kept while the label stays unchanged.
     */
    public static void setDateText(Context context, String text) {
        mDateCode = text;
        AbstractDateTime target = DateUtils.parseDate(context, text);
        String targetFmText = target.toString(DateUtils.getDatePattern(context));
        dateTextView.setText(targetFmText);
    }
    /**
     * Static one-line setters that write straight into the static views found in onCreate.
     */
    public static void setDisplayText(String text) { notiTimeTextView.setText(text); }
    public static void setPositionText(String text) { widgetTextView.setText(text); }
    /**
     * A stored text of "null" is shown as an empty memo. A real null throws on length, which
     * refreshDisplay catches.
     */
    public static void setMemoText(String text) {
        if (text.length() == 4 && text.equals("null"))
            text = "";
        memoEdit.setText(text);
    }

    public static void setTitleText(String text) { titleEdit.setText(text); }
    public static void setAlertTimeText(String text) { alertTimeTextView.setText(text); }

    // 액션바 제목을 입력한 디데이 제목으로 바꾼다.
    public static void setActionBarTitle(String text) {
        // An empty title puts back the default add_dday_10 label that onCreate placed on the
        // action bar.
        try {
            FontFitTextView menuTextView = actionBarView.findViewById(R.id.actionbar_back_textview_menu);
            if (!text.isEmpty()) {
                menuTextView.setText(text);
            }
            else {
                menuTextView.setText(R.string.add_dday_10);
            }
        }
        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
    }

    /**
     * 화면 갱신 예약.
     */
    public void scheduleRefresh() {
        // Posting with zero delay still runs refreshDisplay on a later turn of the main loop,
        // after the current callback such as onCreate or a click has returned.
        new Handler(Looper.getMainLooper()).postDelayed(this::refreshDisplay, 0);
    }

    /**
     * Loads the row for mDbId and copies each column into the matching code field, index field and
     * view, so the dialogs open on the stored choices. Everything after the query sits in one try,
     * so a failure such as a code missing from its array stops the rest of the filling. The
     * finally block then closes the cursor.
     */
    private void refreshDisplay() {
        Cursor mCursor = null;
        try {
            // query db, cursor setting.
            String whereClause = "_id = " + mDbId;
            Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay whereClase : " + whereClause);
            String[] column = {
                    "_id",
                    "TYPE_CODE",
                    "DDAY_TITLE",
                    "DDAY_MEMO",
                    "DDAY_DATE",
                    "DDAY_TIME",
                    "IS_NOTIFICATION",
                    "IS_WIDGET",
                    "IS_LOCK_SCREEN",
                    "ICON_CODE",
                    "IMAGE_SRC",
                    "IS_ALERT",
                    "DDAY_DISPLAY",
                    "REG_DATE",
                    "PRE_ALERT_TIME"
            };

            // The cursor's columns follow the array above. The numeric getString positions below
            // depend on that order, for example 4 is DDAY_DATE and 14 is PRE_ALERT_TIME.
            mCursor = DbManager.getInstance(this).fetchRows("EditDDayActivity", "tb_my_dday_item", column, whereClause, null, null, null, null);
            int mCount = mCursor.getCount();
            Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay mCursor.getCount() :" + mCursor.getCount());

            // 상태비교.
            String dbTypeCode;
            String dbTypeCodeName;
            String dbTitle;
            String dbMemo;
            String dbDate;
            String dbIsNotification;
            String dbIsWidget;
            String dbIsLockScreen;
            String dbDdayImagePath;
            String dbIsReminder;
            String dbDisplay;
            String dbPreAlertHour;

            // With zero rows nothing below runs, and the form keeps its empty views.
            mCursor.moveToFirst();

            int tempPosition;

            if (mCount > 0) {
                dbTypeCode = mCursor.getString(1);
                dbTitle = mCursor.getString(2);
                dbMemo = mCursor.getString(3);
                dbDate = mCursor.getString(4);
                dbIsNotification = mCursor.getString(6);
                dbIsWidget = mCursor.getString(7);
                dbIsLockScreen = mCursor.getString(8);
                dbDdayImagePath = mCursor.getString(10);
                dbIsReminder = mCursor.getString(11);
                dbDisplay = mCursor.getString(12);
                dbPreAlertHour = mCursor.getString(14);

                // Raw codes are kept as they are, so saveDday can write them back even if the user
                // opens no dialog.
                mTypeCode = dbTypeCode;
                mDateCode = dbDate;
                mDisplayCode = dbDisplay;
                mAlertTimeCode = dbPreAlertHour;

                // for icon
                try {
                    setTypeIcon(dbTypeCode);
                } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

                // code 위치 구하기.
                List<String> typeCodeList = Arrays.asList(getResources().getStringArray(R.array.dday_type_codes));
                // indexOf gives -1 for a code not in dday_type_codes, and the array read then
                // throws, ending the refresh through the outer catch.
                int typeCodeIndex = typeCodeList.indexOf(dbTypeCode);
                dbTypeCodeName = mTypeNames[typeCodeIndex];

                typeTextView.setText(dbTypeCodeName);
                mTypeIndex = typeCodeIndex;

                // dbPreAlertHour 값 체크.
                try {
                    // A null or empty PRE_ALERT_TIME falls back to code "6", which saveDday turns
                    // into six hours before the D-day time. The null case arrives through the
                    // NullPointerException from isEmpty.
                    if (mAlertTimeCode.isEmpty()) {
                        mAlertTimeCode = "6";
                    }
                }
                catch (NullPointerException nulle) {
                    Logger.logError("EditDDayActivity", "DDAY", nulle);
                    mAlertTimeCode = "6";
                }

                // 알림 시간 위치 구하기.
                List<String> preAlertHourCodeList = Arrays.asList(getResources().getStringArray(R.array.alert_time_codes));
                int preAlertHourCodeIndex = preAlertHourCodeList.indexOf(mAlertTimeCode);

                dbTypeCodeName = mAlertTimeNames[preAlertHourCodeIndex];
                alertTimeTextView.setText(dbTypeCodeName);
                mAlertTimeIndex = preAlertHourCodeIndex;

                // 제목.
                try {
                    setTitleText(dbTitle);
                } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

                // 3)메모, 1)날짜, 2)디데이표시
                try {
                    setMemoText(dbMemo);
                } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
                try {
                    // mDateString is set before setDateText, so the date picker still has a start
                    // value even if formatting throws.
                    mDateString = dbDate;
                    setDateText(this, dbDate);
                } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

                // Same code-to-index lookup as for the type, here for the display form.
                tempPosition = Arrays.asList(getResources().getStringArray(R.array.dday_display_codes)).indexOf(dbDisplay);
                dbDisplay = mDisplayNames[tempPosition];
                mDisplayIndex = tempPosition;
                setDisplayText(dbDisplay);

                // 4)디데이 표시항목.
                Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - dbIsNotification : " + dbIsNotification);
                Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - dbIsWidget : " + dbIsWidget);
                Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - dbIsLockScreen : " + dbIsLockScreen);

                // The flags are copied before the position string is built from them, so a save
                // without opening the position dialog writes them back unchanged.
                mShowPositionNotiCode = dbIsNotification;
                mShowPositionWidgetCode = dbIsWidget;
                mShowPositionLockCode = dbIsLockScreen;
                String tempDdayItemShowPositionCode = "";

                // Builds the 1-based position code list: Y/Y gives "1,2,", Y/N gives "1,", N/Y
                // gives "2,", and N/N stays empty. A null flag throws here.
                if (dbIsNotification.equals("Y"))
                    tempDdayItemShowPositionCode += ("1,");
                if (dbIsWidget.equals("Y"))
                    tempDdayItemShowPositionCode += ("2,");
                // A length over 1 means at least one code was appended, and its trailing comma is
                // removed, for example "1,2," becomes "1,2".
                if (tempDdayItemShowPositionCode.length() > 1) {
                    tempDdayItemShowPositionCode = tempDdayItemShowPositionCode.substring(0, tempDdayItemShowPositionCode.length() - 1);
                }

                mShowPositionCode = tempDdayItemShowPositionCode;
                // An empty code string comes back from getShowPositionValues as an empty name
                // list.
                mShowPositionValue = getShowPositionValues(tempDdayItemShowPositionCode);

                Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mShowPositionCode : " + mShowPositionCode);
                Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mShowPositionValue : " + mShowPositionValue);
                setPositionText(mShowPositionValue);

                // 5)이미지.
                Drawable image = ContextCompat.getDrawable(this, R.drawable.card_banner_image02);
                // The type's entry in dday_type_icons is the placeholder used when no photo can be
                // shown. card_banner_image02 remains if that lookup fails. The typed array is
                // recycled once the drawable is taken.
                TypedArray icons = mAppContext.getResources().obtainTypedArray(R.array.dday_type_icons);

                try {
                    image = ContextCompat.getDrawable(this, icons.getResourceId(getTypeCodePosition(mTypeCode), 0));
                } catch (Exception e) { Logger.logError("EditDDayActivity", "DDAY", e); }
                icons.recycle();

                // A newly saved image in mImagePathAfter wins over the stored path.
                if (!mImagePathAfter.isEmpty()) {
                    mImagePath = mImagePathAfter;
                    Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mImagePath 1 : " + mImagePath);
                }
                else {
                    mImagePath = dbDdayImagePath;
                    Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mImagePath 2 : " + mImagePath);
                }
                Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mImagePath : " + mImagePath);

                // A non-empty path whose file is gone, or whose file decodes to nothing, falls
                // back to the grey-tinted placeholder.
                if (!mImagePath.isEmpty()) {
                    File imgFile = new File(mImagePath);
                    if (imgFile.exists()) {
                        Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mImagePath 100");

                        try {
                            // beautify : rounded image.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;  // 이미지 크기를 1/4로 줄여서 로드
                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                            // Same quarter-per-side sampling as loadImage, for the thumbnail only.
                            if (bitmap == null || (bitmap.getWidth() <= 0 && bitmap.getHeight() <= 0)) {
                                Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mImagePath 101");
                                photoView.setImageDrawable(image);
                                photoView.setColorFilter(ContextCompat.getColor(this, R.color.rounded_imageview_gray));
                            }
                            else {
                                // Rounded drawable with radius 5 from BitmapUtils. The transparent
                                // filter cancels the grey tint used for placeholders.
                                RoundedBitmapDrawable roundedDrawable = BitmapUtils.getRoundedDrawable(this, bitmap, 5);
                                photoView.setImageDrawable(roundedDrawable);
                                photoView.setColorFilter(ContextCompat.getColor(this, R.color.transparent));

                                // set onclick event hand to show larger size image.
                                try {
                                    // A second decode at full size is kept for the tap preview,
                                    // while the thumbnail above stays sampled.
                                    BitmapFactory.Options fullOptions = new BitmapFactory.Options();
                                    fullOptions.inSampleSize = 1;  // 원본 그대로 로드
                                    Bitmap fullBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), fullOptions);
                                    // The preview listener is set only on this branch, where a
                                    // photo decoded successfully.
                                    photoView.setOnClickListener(view -> showPhotoPreview(fullBitmap, view));
                                }
                                catch (Exception exception) { Logger.logError("EditDDayActivity", "DDAY", exception); }
                            }
                        }
                        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
                        // Clipping to the outline is applied whether or not decoding worked.
                        photoView.setClipToOutline(true);
                    }
                    else {
                        Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mImagePath 101");
                        photoView.setImageDrawable(image);
                        photoView.setColorFilter(ContextCompat.getColor(this, R.color.rounded_imageview_gray));
                    }
                }
                else  {
                    Logger.logInfo("EditDDayActivity", "DDAY", "refreshDisplay() - mImagePath 102");
                    photoView.setImageDrawable(image);
                    photoView.setColorFilter(ContextCompat.getColor(this, R.color.rounded_imageview_gray));
                }

                // 6)알람 설정 여부, 알람시간.
                if (dbIsReminder.equals("Y")) {
                    alertCheckBox.setChecked(true);
                    alertTimeTextView.setEnabled(true);
                    alertTimeTextView.setTextColor(ContextCompat.getColor(this, R.color.color_note));
                }
                else {
                    alertCheckBox.setChecked(false);
                    alertTimeTextView.setEnabled(false);
                    alertTimeTextView.setTextColor(ContextCompat.getColor(this, R.color.color_member_button));
                }
            }
        }
        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
        finally {
            // closed also when a field of the row throws (a null flag, an unknown code)
            if (mCursor != null) { mCursor.close(); }
        }
    }

    /**
     * Shows the full-size bitmap from refreshDisplay in a dialog built from sample_view, with a
     * single close button that does nothing else.
     */
    private void showPhotoPreview(Bitmap fullBitmap, View view) {
        View dialogLayout = View.inflate(this, R.layout.sample_view, null);
        ImageView photoPreview = dialogLayout.findViewById(R.id.preview_image);
        photoPreview.setImageBitmap(fullBitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        builder.setNegativeButton(R.string.dialog_close, null);
        builder.show();
    }

    /**
     * 애드몹 배너 하단 표시
     */
    private void loadBanner() {
        // Builds a new banner on each call with the application context, clears the container so
        // it holds one banner, and requests an ad sized to the container. The listener only logs
        // events, and any exception during setup is ignored.
        try {
            Logger.logInfo("EditDDayActivity", "DDAY", "ads loadBanner() 호출됨");

            // create an ad view
            adView = new com.google.android.gms.ads.AdView(getApplicationContext());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            // set ad attribute
            adContainer.removeAllViews();
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Logger.logInfo("EditDDayActivity", "DDAY", "ads loadBanner() - onAdLoaded() : 광고로드됨");
                }
                @Override
                public void onAdImpression() {
                    Logger.logInfo("EditDDayActivity", "DDAY", "ads loadBanner() - onAdImpression()");
                }
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Logger.logInfo("EditDDayActivity", "DDAY", "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:" + adError);
                }
                @Override
                public void onAdOpened() {
                    Logger.logInfo("EditDDayActivity", "DDAY", "ads loadBanner() - onAdOpened()");
                }
                @Override
                public void onAdClosed() {
                    Logger.logInfo("EditDDayActivity", "DDAY", "ads loadBanner() - onAdClosed()");
                }
                @Override
                public void onAdClicked() {
                    Logger.logInfo("EditDDayActivity", "DDAY", "ads loadBanner() - onAdClicked()");
                }
            });

            // request Ad Specifications.
            AdSize adSize = createAdSize();
            // The size is set before loadAd, as the Mobile Ads SDK needs it at request time.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ignored) { }
    }

    /**
     * Returns an anchored adaptive banner size for the current orientation, based on the container
     * width in density-independent units.
     */
    private AdSize createAdSize() {
        // Screen metrics supply the density and a fallback width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // 어떤 기기들에서는 "0"이 렌더링 시간 전에 너비를 반환 할 수 있음.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392 after truncation.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }
    /**
     * ==========================================================================================================
     * 디데이 저장
     * ==========================================================================================================
     */
    public void saveDday() {
        // Title and memo are read from the fields and trimmed, and the alert flag comes from the
        // checkbox. The other values come from fields set by refreshDisplay and the dialogs. A
        // save goes ahead only when type, title and date are all non-empty. Each failure path ends
        // in the same set_dday_item_type toast, with the activity left open.
        Logger.logInfo("EditDDayActivity", "DDAY", "saveDday()");
        mTitle = titleEdit.getText().toString().trim();
        mMemo = memoEdit.getText().toString().trim();
        String isAlert = alertCheckBox.isChecked() ? "Y" : "N";
        Logger.logInfo("EditDDayActivity", "DDAY", "saveDday() - mTypeCode, mDDayTitle, mDateCode : " + mTypeCode + ", " + mTitle + ", " + mDateCode);
        Logger.logInfo("EditDDayActivity", "DDAY", "saveDday() - mShowPositionNotiCode, mShowPositionWidgetCode, mShowPositionLockCode : " + mShowPositionNotiCode + ", " + mShowPositionWidgetCode + ", " + mShowPositionLockCode);
        Logger.logInfo("EditDDayActivity", "DDAY", "saveDday() - mImagePath : " + mImagePath);
        Logger.logInfo("EditDDayActivity", "DDAY", "saveDday() - mImagePathAfter : " + mImagePathAfter);
        Logger.logInfo("EditDDayActivity", "DDAY", "saveDday() - isAlert : " + isAlert);
        Logger.logInfo("EditDDayActivity", "DDAY", "saveDday() - mAlertTimeCode : " + mAlertTimeCode);

        // hide keyboard.
        try {
            // Hides the keyboard first, whether or not the save then succeeds.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        }
        catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

        try {
            // A null type or date throws on isEmpty and reaches the outer catch, which shows the
            // same toast as an empty value.
            if (!mTypeCode.isEmpty() && !mTitle.isEmpty() && !mDateCode.isEmpty()) {
                try {
                    mSaveStartMillis = System.currentTimeMillis();
                    long currentTimeMillis = System.currentTimeMillis();

                    ContentValues values = new ContentValues();
                    values.put("TYPE_CODE", mTypeCode);
                    values.put("DDAY_TITLE", mTitle);
                    values.put("DDAY_DATE", mDateCode);
                    values.put("DDAY_DISPLAY", mDisplayCode);
                    values.put("UPDATE_DATE", currentTimeMillis);
                    values.put("IS_NOTIFICATION", mShowPositionNotiCode);
                    values.put("IS_WIDGET", mShowPositionWidgetCode);
                    values.put("IS_LOCK_SCREEN", mShowPositionLockCode);
                    values.put("IS_ALERT", isAlert);
                    values.put("PRE_ALERT_TIME", mAlertTimeCode);
                    values.put("DDAY_MEMO", mMemo);

                    // IMAGE_SRC is written only for a photo saved in this session. Otherwise the
                    // stored path is left as it is, including an empty one written by the
                    // remove-photo button.
                    if(!mImagePathAfter.isEmpty()){
                        values.put("IMAGE_SRC", mImagePathAfter);
                    }

                    // update db.
                    String dbWhere = " _id = " + mDbId;
                    // Updates by _id. The return value is only logged, so a zero-row update still
                    // goes on to the alarm steps.
                    long update = DbManager.getInstance(this).updateRow("EditDDayActivity", "tb_my_dday_item", values, dbWhere);
                    Logger.logInfo("EditDDayActivity", "DDAY", "saveDday() update RETURN VALUE IS : " + update);

                    // The alarm code is "1000" followed by the id, for example id 42 gives 100042.
                    // An id with seven or more digits pushes the number past Integer.MAX_VALUE, so
                    // parseInt throws after the row is already updated and the inner catch shows
                    // the toast. The earlier alarm under this code is unregistered before the new
                    // alarm data is returned.
                    int alarmCode = Integer.parseInt("1000" + mDbId);
                    CommonUtils.unregisterAlarm(this, alarmCode);

                    mSaveEndMillis = System.currentTimeMillis();
                    // Elapsed seconds with fractions, for example 250 ms logs 0.25.
                    String loadTime = ((mSaveEndMillis - mSaveStartMillis) / 1000d) + "";
                    Logger.logInfo("EditDDayActivity", "DDAY", "saveDday() update RETURN _ID VALUE IS : " + update + ", loadTime : " + loadTime);

                    String alarmDateTime = "";
                    // With an alert code, the alarm time is the calculated D-day DateTime minus
                    // that many hours. For example, code "6" with a target of 09:00 gives 03:00
                    // the same day. The epoch millis travel as text, and an empty code leaves
                    // alarmDateTime empty.
                    if (!mAlertTimeCode.isEmpty()) {
                        DdayEntry dDayCalc = DateUtils.calculateDDay(this, mTypeCode, mDateCode, mDisplayCode);
                        Logger.logInfo("EditDDayActivity", "DDAY", "dDayCalc.getTitle(), dDayCalc.getKind(), dDayCalc.getTargetDate() : " + dDayCalc.getTitle() + ", " + dDayCalc.getDate() + ", " + dDayCalc.getDateTime());

                        DateTime dateAlert = dDayCalc.getDateTime();
                        Logger.logInfo("EditDDayActivity", "DDAY", "buttonOk mDateCode : " + mDateCode);
                        dateAlert = dateAlert.minusHours(Integer.parseInt(mAlertTimeCode));
                        Logger.logInfo("EditDDayActivity", "DDAY", "onStartCommand() alarmDb - 알람으로 설정된 정보 : " + dateAlert.getYear() + "/" + dateAlert.getMonthOfYear() + "/" + dateAlert.getDayOfMonth() + " " + dateAlert.getHourOfDay() + ":" + dateAlert.getMinuteOfHour());
                        alarmDateTime = dateAlert.getMillis() + "";
                    }

                    Logger.logInfo("EditDDayActivity", "DDAY", "buttonOk alarmDateTime : " + alarmDateTime + ", isAlert : " + isAlert);
                    // The Y/N alert choice travels with the computed time, so the caller gets both
                    // even when the alert is off.
                    finishWithResult(mDbId, isAlert, alarmCode, alarmDateTime, mTitle, mTypeCode);
                }
                catch (Exception ex) {
                    Logger.logError("EditDDayActivity", "DDAY", ex);
                    Toast.makeText(this, R.string.set_dday_item_type, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.set_dday_item_type, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex) {
            Logger.logError("EditDDayActivity", "DDAY", ex);
            Toast.makeText(this, R.string.set_dday_item_type, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static bridge used by the gallery launcher callback. It forwards to the instance's
     * saveImage.
     */
    static String saveImageFor(EditDDayActivity editDDayActivity, Bitmap finalBmp, String  filePrefix) throws IOException {
        return editDDayActivity.saveImage(finalBmp, filePrefix);
    }

    /**
     * Writes the bitmap as JPEG to the app's external Pictures/DDAY folder, creating the folder
     * when needed. The file is named prefix + ".jpg" and replaces any older file of that name.
     * Stream errors propagate as IOException.
     */
    private String saveImage(Bitmap finalBitmap, String filePrefix) throws IOException {
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DDAY");
        if (!storageDir.exists()) { storageDir.mkdirs(); }

        boolean result;
        String fileName = filePrefix + ".jpg";
        File file = new File(storageDir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG loss to a minimum. compress reports failure by returning
            // false, which becomes an empty returned path.
            result = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }

        Logger.logInfo("EditDDayActivity", "DDAY", "saveImage() - fileName: " + fileName);
        Logger.logInfo("EditDDayActivity", "DDAY", "saveImage() - fileFullPath: " + file.getAbsolutePath());
        return result ? file.getAbsolutePath() : "";
    }

    /**
     * 뒤로가기 시 제목이 있으면 저장 여부를 묻는다.
     */
    public void checkDday() {
        // Back and the home arrow both land here. A non-empty trimmed title opens the
        // save-or-discard dialog. An empty title leaves at once without saving, as does any
        // exception while building the dialog.
        Logger.logInfo("EditDDayActivity", "DDAY", "checkDday()");

        mTitle = titleEdit.getText().toString().trim();
        Logger.logInfo("EditDDayActivity", "DDAY", "saveDday - mTypeCode, mDDayTitle, mDateCode : " + mTypeCode + ", " + mTitle + ", " + mDateCode);
        try {
            if (!mTitle.isEmpty()) {
                // custom dialog
                new android.app.AlertDialog.Builder(this)
                        .setIcon(R.drawable.simple_magic_icon_2)
                        .setTitle(getString(R.string.add_dday_6))
                        .setMessage(getString(R.string.edit_dday_3))
                        .setPositiveButton(android.R.string.ok, saveClickListener)
                        .setNegativeButton(android.R.string.cancel, discardClickListener)
                        .create()
                        .show();
            }
            else {
                finish();
            }
        } catch (Exception ex) {
            Logger.logError("EditDDayActivity", "DDAY", ex);
            finish();
        }
    }

    /**
     * Single click router for the form. Several view ids share each branch, so a setting's hint,
     * value and row container behave alike.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_add_dday_memo_voice_input) {
            startMemoVoiceInput(); // 메모 부분 음성입력

        } else if (id == R.id.button_add_dday_title_voice_input) {
            startTitleVoiceInput(); // 제목 부분 음성입력

        } else if (id == R.id.ll_select_dday_type
                || id == R.id.textview_add_dday_type
                || id == R.id.textview_add_dday_type_value) {
            try {
                new MaterialDialog.Builder(this)
                        .title(R.string.add_dday_1)
                        .items(R.array.dday_type)
                        .itemsCallbackSingleChoice(mTypeIndex, this::onTypeSelected)
                        .positiveText(android.R.string.ok)
                        .show();
            } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

        } else if (id == R.id.ll_select_dday_date
                || id == R.id.textview_add_dday_date
                || id == R.id.textview_add_dday_date_value) { // 날짜선택 처리.
            try {
                // The keyboard is hidden before the picker opens, in case the title field still
                // holds focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
            } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

            showDatePickerDialog(dateTextView);

        } else if (id ==R.id.ll_select_dday_display
                || id == R.id.textview_add_dday_display
                || id == R.id.textview_add_dday_display_value) { // display 디데이 아이템 보여지는 형태 처리.
            try {
                new MaterialDialog.Builder(this)
                        .title(R.string.add_dday_9)
                        .items(R.array.dday_display)
                        .itemsCallbackSingleChoice(mDisplayIndex, this::onDisplaySelected)
                        .positiveText(android.R.string.ok)
                        .show();

            } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }

        } else if (id ==R.id.ll_select_dday_position
                || id == R.id.textview_add_dday_position
                || id == R.id.textview_add_dday_position_value) { // position 표시항목 전송여부 처리.
            // Preselects the dialog rows from the flags: notification Y checks row 0 and widget Y
            // checks row 1. onPositionsSelected then maps the chosen rows back to codes and flags.
            ArrayList<Integer> selLocs = new ArrayList<>();
            if (mShowPositionNotiCode.equals("Y"))
                selLocs.add(0);
            if (mShowPositionWidgetCode.equals("Y"))
                selLocs.add(1);
            Integer[] arrSelLocs = new Integer[selLocs.size()];
            for (int i = 0; i < selLocs.size(); i++)
                arrSelLocs[i] = selLocs.get(i);

            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_set_dday_3)
                    .items(R.array.dday_item_show_position_values)
                    .itemsCallbackMultiChoice(arrSelLocs, this::onPositionsSelected)
                    .positiveText(android.R.string.ok)
                    .show();

        } else if (id == R.id.button_add_dday_select_photo) {  // 사진선택 클릭시.
            pickImage();

        } else if (id == R.id.button_add_dday_remove_photo) { // 사진제거 클릭시.
            // Clears IMAGE_SRC in the database at once, not through saveDday, and drops a photo
            // picked in this session.
            try {
                // Clearing mImagePathAfter makes the next refresh fall back to the stored path,
                // which this update has just emptied, so the placeholder shows.
                mImagePathAfter = "";
                mSaveStartMillis = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("IMAGE_SRC", "");
                long update = DbManager.getInstance(this).updateRow("EditDDayActivity", "tb_my_dday_item", values, " _id = " + mDbId);
                mSaveEndMillis = System.currentTimeMillis();
                String loadTime = ((mSaveEndMillis - mSaveStartMillis) / 1000d) + "";
                Logger.logInfo("EditDDayActivity", "DDAY", "updateRowFromCV()  - update RETURN _ID VALUE IS : " + update + ", loadTime : " + loadTime);
                Toast.makeText(this, R.string.remove_picture, Toast.LENGTH_LONG).show();
                // The refresh rereads the row, so the form also returns to the stored values for
                // every field it loads.
                scheduleRefresh();

            } catch (Exception ex){
                Logger.logError("EditDDayActivity", "DDAY", ex);
                Toast.makeText(this, R.string.remove_picture_cancel, Toast.LENGTH_LONG).show();
            }

        } else if (id ==R.id.button_add_dday_addsub_alert_time_value
                || id == R.id.ll_select_dday_add_sub_title_time
                || id == R.id.textview_add_dday_add_sub_title_time) { // 알람 시간 설정.
            try {
                new MaterialDialog.Builder(this)
                        .title(R.string.dialog_set_dday_2)
                        .items(R.array.alert_time)
                        .itemsCallbackSingleChoice(mAlertTimeIndex, this::onAlertTimeSelected)
                        .positiveText(android.R.string.ok)
                        .show();

            } catch (Exception ex) { Logger.logError("EditDDayActivity", "DDAY", ex); }
        }
    }

    /**
     * Public and static so the fragment manager can recreate it. It reaches activity state only
     * through the static mDateString and setDateText.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on the current date string, so a second opening starts from the last picked
            // date.
            AbstractDateTime target = DateUtils.parseDate(requireContext(), mDateString);

            int year = target.getYear();
            // Joda months run 1-12 while DatePickerDialog takes 0-11, hence the minus one.
            int month = target.getMonthOfYear() - 1;
            int day = target.getDayOfMonth();
            return new DatePickerDialog(requireContext(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Logger.logInfo("EditDDayActivity", "DDAY", "onDateSet() - year, month, day : " + year + "," + month + "," + day);
            // Converts back to 1-12 and zero-pads: month index 2 and day 7 give "year/03/07", the
            // slash form passed to setDateText.
            month = month + 1;
            String monthz = month + "";
            String dayz = day + "";

            if (month < 10) monthz = "0" + month;
            if (day < 10) dayz = "0" + day;
            String dateText = year + "/" + monthz + "/" + dayz;
            mDateString = dateText; // 날짜 임시.

            // getActivity supplies the context for DateUtils' date pattern. setDateText updates
            // both mDateCode and the label.
            setDateText(getActivity(), dateText);
        }
    }

    /**
     * Shown through the support fragment manager under the tag datePicker. The picker reads its
     * start date from mDateString.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Packs the alarm data into the result intent under the ALARM_* keys, sets RESULT_OK and
     * closes the editor. The id is cast back to int for the bundle.
     */
    private void finishWithResult(long dbid, String isRun, int alarmCode, String alarmDateTime, String alarmTitle, String alarmTYPE) {
        Logger.logInfo("EditDDayActivity", "DDAY", "finishWithResult()  - dbid,  isRun, alarmCode, alarmDateTime, alarmTitle, alarmTYPE : " + dbid + ", " + isRun + ", " + alarmCode + ", " + alarmDateTime + ", " + alarmTitle + ", " + alarmTYPE);

        Bundle conData = new Bundle();
        conData.putInt("ALARM_DBID", (int) dbid);
        conData.putString("ALARM_ISRUN", isRun);
        conData.putInt("ALARM_CODE", alarmCode);
        conData.putString("ALARM_DATETIME", alarmDateTime);
        conData.putString("ALARM_TITLE", alarmTitle);
        conData.putString("ALARM_TYPE", alarmTYPE);

        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 음성 메모 입력을 시작한다.
     */
    private void startMemoVoiceInput() {
        // Starts free-form speech recognition with a prompt, and the text arrives in
        // memoVoiceLauncher. With no recognizer installed, launch throws
        // ActivityNotFoundException, which is reported with a toast.
        Logger.logInfo("EditDDayActivity", "DDAY", "startVoiceRecognitionActivity()");
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_recognition_prompt));
            memoVoiceLauncher.launch(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Activity Not Found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as the memo version, but the recognized text goes to titleVoiceLauncher.
     */
    private void startTitleVoiceInput() {
        Logger.logInfo("EditDDayActivity", "DDAY", "startVoiceRecognitionActivity()");
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_recognition_prompt));
            titleVoiceLauncher.launch(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Activity Not Found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 메뉴 생성.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_add_dday, whose save item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_add_dday, menu);
        return true;
    }

    /**
     * 메뉴 표시.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only logs; the menu is prepared by the superclass.
        Logger.logInfo("EditDDayActivity", "DDAY", "onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 메뉴 선택 via 메뉴.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the back path through checkDday. The save item saves directly, with
        // no confirmation dialog.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            checkDday();
            return true;
        }

        if (itemId == R.id.save) {
            saveDday(); // db save
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 엑티비티 실행 부분.
     */
    @Override
    protected void onPause() {
        // adView exists only after loadBanner has run, so each lifecycle hook checks for null
        // before forwarding pause, resume or destroy to the banner.
        Logger.logInfo("EditDDayActivity", "DDAY", "onPause()");
        try {
            if (adView != null) { adView.pause(); }
        }
        catch (Exception ignored) {}
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.logInfo("EditDDayActivity", "DDAY", "onResume()");
        super.onResume();
        try {
            if (adView != null) { adView.resume(); }
        }
        catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("EditDDayActivity", "DDAY", "onDestroy()");
        try {
            // Releases the banner before the activity goes away. Errors are ignored so
            // super.onDestroy still runs.
            if (adView != null) { adView.destroy(); }
        }
        catch (Exception ignored) { }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Logger.logInfo("EditDDayActivity", "DDAY", "onStart()");
        // Reapplies a white background to the root layout each time the activity becomes visible.
        super.onStart();

        // set background color
        rootLayout.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onStop() {
        Logger.logInfo("EditDDayActivity", "DDAY", "onStop()");
        super.onStop();
    }
}
