/*
 * Shows one saved D-day entry: onResume reads its row from tb_my_dday_item by the id taken from
 * the launching intent, fills the header views, type and alarm icons, photo and day-count badge,
 * then starts a background load that lists the dates at the offsets from a type-specific resource
 * array. The load runs on an RxJava io thread and hands its arrays back through instance fields to
 * onItemsLoaded on the main thread, which builds the DDayAdapter and restores the scroll position
 * saved in onPause. Tapping a row opens CalendarViewActivity at that row's date, and the menu
 * edits, shares or deletes the entry. A referCode of 1 makes back, home and edit finish this
 * screen toward its caller; other values make back and home start MainActivity and make edit start
 * EditDDayActivity. A banner ad is requested only when the consent manager allows it, after the ad
 * container has been laid out.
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
import dday.model.NamePair;
import dday.model.TextViewHolder;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.preference.PreferenceManager;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ViewDDayActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Static so that the static setters below can reach these views without an instance; each
   * onCreate overwrites them, so the setters write to whichever activity ran onCreate last.
   */
  static View actionBarView;
  Context appContext;
  /**
   * Row _id of the shown entry, read from INTENT_DDAY_ID in onCreate and onNewIntent (0 when the
   * extra is missing); onResume, delete and edit all use it.
   */
  int dbId;
  /**
   * INTENT_REFER value, 0 when absent; 1 means back, home and edit finish this screen toward its
   * caller instead of starting MainActivity or EditDDayActivity.
   */
  int referCode;
  LinearLayout memoLayout;
  static TextView typeNameView;
  static TextView titleView;
  static TextView dateView;
  static LinedEditText memoEditText;
  ImageView imageView;
  ImageView typeIconView;
  ImageView alarmIconView;
  static FontFitTextView ddayCountView;
  static TextView alertTimeView;
  ListView listView;
  LayoutInflater layoutInflater;
  SharedPreferences prefs;
  String typeCode, title, imagePath, displayCode, alertTimeCode;
  String[] typeCodes, typeNames, alertTimeNames;
  /**
   * Read from preferences in onCreate, each defaulting to true; onResume uses them to choose the
   * blinking or the steady animation for the D-day, D-1 and D+1 badges.
   */
  boolean blinkDday, blinkDminus1, blinkDplus1;
  Animation steadyAnimation, blinkAnimation;
  /**
   * dateString holds the entry's stored date, set in onResume and read by the background load and
   * by share; dateCode is first set from the row and then overwritten by setDateText with the
   * displayed text.
   */
  static String dateString, dateCode;
  /**
   * These three arrays are parallel to gapValues: index i holds offset i's date in the date
   * pattern, its display text, and the string handed to showCalendar.
   */
  String[] dateStrings;
  String[] displayDates;
  String[] dateCodes;
  private String[] gapValues;
  DDayAdapter itemAdapter = null;
  /**
   * Raw list of NamePair(offset text, display date) rebuilt on each load; the adapter casts every
   * element back to NamePair.
   */
  ArrayList itemList;
  /**
   * Length of the last offset array; when it is 0, onItemsLoaded shows a single placeholder row
   * instead of the list.
   */
  static int itemCount;
  /**
   * Handle of the running list load, disposed when a new load starts, when the result has been
   * handled and in onDestroy.
   */
  Disposable loadDisposable;
  /**
   * Only used to log how long a load took, from refreshList or onResume to onItemsLoaded.
   */
  long loadStartMillis = 0;
  long loadEndMillis = 0;
  /**
   * First visible row and its pixel offset, saved in onPause and restored after the next load.
   */
  int listIndex = 0;
  int listTop = 0;
  private ConsentManager consentManager;
  private FrameLayout adContainer;
  private AdView adView;

  /**
   * A row's position indexes displayDates directly; the placeholder row shown when no dates were
   * loaded has no matching entry, so that tap throws and is only logged.
   */
  private final AdapterView.OnItemClickListener itemClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
            AdapterView<?> parent, View view, int position, long id) {
          try {
            String displayDate = displayDates[position];
            Logger.logInfo("ViewDDayActivity", "DDAY", "AdapterView.OnItemClickListener mOnClickListener()- date : "
                + displayDate);
            showCalendar(displayDate);
          } catch (Exception e) {
            Logger.logError("ViewDDayActivity", "DDAY", e);
          }
        }
      };
  /**
   * Set to the exception message when the background load fails and reset to null at its start;
   * onItemsLoaded reads it on the main thread to show a toast.
   */
  String errorMessage = null;

  /**
   * Starts the Mobile Ads SDK and logs every adapter's name, description and latency once
   * initialization completes; onCreate calls this on a separate thread.
   */
  private void initAds() {
    MobileAds.initialize(ViewDDayActivity.this, initializationStatus -> {
      Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
      for (String adapterClass : statusMap.keySet()) {
        try {
          // Each adapter entry is logged inside its own try, so one failing status does not stop
          // the others from being logged.
          AdapterStatus status = statusMap.get(adapterClass);
          Logger.logInfo("ViewDDayActivity", "DDAY", String.format(Locale.ENGLISH,
              "onCreate() ads Adapter name: %s, Description: %s, Latency: %d", adapterClass,
              status.getDescription(), status.getLatency()));
        } catch (Exception e) {
          Logger.logError("ViewDDayActivity", "DDAY", e);
        }
      }
    });
  }

  /**
   * Returns an anchored adaptive banner size for the container width in dp, falling back to the
   * screen width; for example a 1080 px container at density 2.75 gives 392 dp.
   */
  private AdSize createAdSize() {

    // Determine the screen width to use for the ad width.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;
    float adWidthPixels = adContainer.getWidth();

    // If the ad hasn't been laid out, default to the full screen width.
    if (adWidthPixels == 0) {
      adWidthPixels = outMetrics.widthPixels;
    }

    // The cast truncates, so 1080 / 2.75 = 392.7 becomes 392.
    int adWidth = (int) (adWidthPixels / density);
    AdSize adSize =
        AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.getApplicationContext(),
            adWidth);
    return adSize;
  }

  /**
   * Runs from adContainer.post, so the container has been laid out before createAdSize reads its
   * width; the container is shown whether or not a banner is built, and initBanner runs only when
   * canRequestAds is true.
   */
  private void checkConsentAndLoadAds() {
    adContainer.setVisibility(View.VISIBLE);
    try {
      Logger.logInfo("ViewDDayActivity", "DDAY", "onCreate() run() UMP SDK:isGDPR()->" + consentManager.isGdprApplies(getApplicationContext()));
      Logger.logInfo("ViewDDayActivity", "DDAY", "onCreate() run() UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
      Logger.logInfo("ViewDDayActivity", "DDAY", "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
      if (consentManager.canRequestAds()) {
        initBanner();
      }
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    }
  }

  /**
   * Builds a new AdView, puts it alone in the container, attaches a listener that only logs
   * events, sizes it and requests an ad; any exception is swallowed, so a failed banner leaves the
   * rest of the screen working.
   */
  private void initBanner() {
    try {
      Logger.logInfo("ViewDDayActivity", "DDAY", "ads loadBanner() 호출됨");
      adView = new AdView(this.getApplicationContext());
      adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
      // Clearing the container first keeps a repeated call from stacking a second banner beside
      // the first.
      adContainer.removeAllViews();
      adContainer.addView(adView);
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          Logger.logInfo("ViewDDayActivity", "DDAY", "ads loadBanner() - onAdLoaded() : 광고로드됨");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
          // Code to be executed when an ad request fails.
          Logger.logInfo("ViewDDayActivity", "DDAY", "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:" + adError);
        }

        @Override
        public void onAdImpression() {
          Logger.logInfo("ViewDDayActivity", "DDAY", "ads loadBanner() - onAdImpression()");
          // Code to be executed when an impression is recorded
          // for an ad.
        }

        @Override
        public void onAdOpened() {
          // Code to be executed when an ad opens an overlay that
          // covers the screen.
          Logger.logInfo("ViewDDayActivity", "DDAY", "ads loadBanner() - onAdOpened()");
        }

        @Override
        public void onAdClicked() {
          // Code to be executed when the user clicks on an ad.
          Logger.logInfo("ViewDDayActivity", "DDAY", "ads loadBanner() - onAdClicked()");
        }

        @Override
        public void onAdClosed() {
          // Code to be executed when the user is about to return
          // to the app after tapping on an ad.
          Logger.logInfo("ViewDDayActivity", "DDAY", "ads loadBanner() - onAdClosed()");
        }
      });

      // The size is computed after the AdView is added and before loadAd, since a banner's size
      // has to be set before its first request.
      AdSize adSize = createAdSize();
      adView.setAdSize(adSize);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    } catch (Exception e) {
    }
  }

  /**
   * Stores the shown text in dateCode as well, so after onResume dateCode holds the formatted
   * display string, not the database value.
   */
  public static void setDateText(String _text) {
    dateCode = _text;
    dateView.setText(_text);
  }

  /**
   * The same title text also goes into the action-bar count view through setDdayCountText.
   */
  public static void setTitleText(String _text) {
    titleView.setText(_text);
    setDdayCountText(_text);
  }

  public static void setTypeName(String _text) {
    typeNameView.setText(_text);
  }

  /**
   * Writes into the action-bar view, not the ddayCountView field; empty text falls back to
   * R.string.text_famous, and null text throws at isEmpty and is only logged.
   */
  public static void setDdayCountText(String _text) {
    try {
      if (!_text.isEmpty()) {
        FontFitTextView countView =
            actionBarView.findViewById(R.id.action_bar_date_diff);
        countView.setText(_text);
      } else {
        FontFitTextView countView =
            actionBarView.findViewById(R.id.action_bar_date_diff);
        countView.setText(R.string.text_famous);
      }
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    }
  }

  /**
   * Runs loadItemsInBackground on the io scheduler and delivers its result to onItemsLoaded on the
   * main thread.
   */
  private void startLoadTask() {
    try {
      Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage onPreExecute");
      // A load still running from an earlier resume is dropped; only the newest one is shown.
      if (loadDisposable != null) {
        loadDisposable.dispose();
      }
      loadDisposable = Single.fromCallable(() -> loadItemsInBackground())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(aBoolean -> onItemsLoaded(aBoolean));
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    }
  }

  /**
   * The screen closes after the delete even when deleteItem failed, because deleteItem handles its
   * own errors with a toast.
   */
  private void onDeleteConfirmed(DialogInterface dialog, int which) {
    deleteItem(dbId, "exit");
    finish();
  }

  /**
   * Cancels the entry's alarm, deletes its row and refreshes all widgets. The alarm key is "1000"
   * followed by the id, so id 25 gives 100025; an id of 1234567 gives 10001234567, beyond int
   * range, so parseInt throws, the toast shows and neither the alarm nor the row is touched.
   */
  private void deleteItem(int dbId, String type) {
    try {
      String uniqueKey = "1000" + dbId;
      int intUniqueKey = Integer.parseInt(uniqueKey);
      CommonUtils.unregisterAlarm(this, intUniqueKey);
      DbManager dbManager = DbManager.getInstance(appContext);
      // dbId is an int, so only digits are concatenated into this statement.
      dbManager.runRawQuery("ViewDDayActivity", "delete from tb_my_dday_item where _id =" + dbId + " ");
      CommonUtils.refreshAllWidgets(this);
    } catch (Exception e) {
      Toast.makeText(appContext, R.string.message_error, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Hands the entry id back as ALARM_DBID with RESULT_OK to the activity that started this one,
   * then closes; the long is narrowed to int.
   */
  private void finishWithResult(long dbId) {
    Logger.logInfo("ViewDDayActivity", "DDAY", "finishWithResult()  - dbid : " + dbId);
    Bundle conData = new Bundle();
    conData.putInt("ALARM_DBID", (int) dbId);
    Intent intent = new Intent();
    intent.putExtras(conData);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Runs on an io thread and fills itemList, gapValues, the three date arrays and itemCount for
   * onItemsLoaded to read. It returns false in every case; the caller learns of failure only
   * through errorMessage.
   */
  private Boolean loadItemsInBackground() {
    Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage doInBackground");
    errorMessage = null;
    try {
      itemList = new ArrayList();
      // The offset list depends on the type; a code matching no case leaves gapValues as it was,
      // and on the first load that is null, so the length read below throws and the message is
      // recorded.
      switch (typeCode) {
        case "1000":
          gapValues = getResources().getStringArray(R.array.common_number_array);
          break;
        case "1010":
        case "1020":
        case "1030":
        case "1040":
          gapValues = getResources().getStringArray(R.array.until_1000_array);
          break;
        case "1050":
          gapValues = getResources().getStringArray(R.array.until_24_array);
          break;
        case "1060":
          gapValues = getResources().getStringArray(R.array.until_52_array);
          break;
        case "1070":
          gapValues = getResources().getStringArray(R.array.until_1000_array);
          break;
      }
      // itemCount is set before the loop, so if a later entry fails the count still reports the
      // full size while itemList holds only the rows added before the failure.
      itemCount = gapValues.length;
      dateStrings = new String[itemCount];
      dateCodes = new String[itemCount];
      displayDates = new String[itemCount];

      Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage - mCount : " + itemCount);
      // Base date of every row; a string that DateUtils cannot parse ends the load here, with
      // errorMessage set.
      DateTime cal = DateUtils.parseDate(this, dateString);

      DateTimeFormatter displayFormatter = DateTimeFormat.forPattern(DateUtils.getDisplayDatePattern(this));
      DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(DateUtils.getDatePattern(this));
      DateTime calcDate = null;
      for (int i = 0; i < itemCount; i++) {
        // Each offset entry must be a signed integer string; a non-numeric entry throws and stops
        // the loop.
        int gap = Integer.parseInt(gapValues[i]);
        Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage - mTypeCode : " + typeCode);
        Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage - gap : " + gap);
        // The unit follows the type: days for 1000, years for 1010 to 1040 and 1070, months for
        // 1050, weeks for 1060. A negative gap subtracts its absolute value, so gap -3 for type
        // 1050 gives the base date three months earlier.
        switch (typeCode) {
          case "1000":
          {
            if (gap < 0) {
              calcDate = cal.minusDays(Math.abs(gap));
            } else {
              calcDate = cal.plusDays(gap);
            }
            break;
          }
          case "1010":
          case "1020":
          case "1030":
          case "1040":
          {
            if (gap < 0) {
              calcDate = cal.minusYears(Math.abs(gap));
            } else {
              calcDate = cal.plusYears(gap);
            }
            break;
          }
          case "1050":
          {
            if (gap < 0) {
              calcDate = cal.minusMonths(Math.abs(gap));
            } else {
              calcDate = cal.plusMonths(gap);
            }
            break;
          }
          case "1060":
          {
            if (gap < 0) {
              calcDate = cal.minusWeeks(Math.abs(gap));
            } else {
              calcDate = cal.plusWeeks(gap);
            }
            break;
          }
          case "1070":
          {
            if (gap < 0) {
              calcDate = cal.minusYears(Math.abs(gap));
            } else {
              calcDate = cal.plusYears(gap);
            }
            break;
          }
        }
        Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage - calcDate : " + calcDate);
        // A type code outside the switch leaves calcDate null on the first pass, so this line
        // throws and the load ends with errorMessage set.
        dateStrings[i] = dateFormatter.print(calcDate.getMillis());
        // For type 1070 the shifted date is passed as yyyyMMdd to DateUtils.parseCalendarDate, and
        // both the display text and the calendar date come from that converted value rather than
        // from calcDate.
        if (typeCode.equals("1070")) { // 음력 생일
          DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(DateUtils.getDateTimePattern(this));
          String solarDate = DateUtils.parseCalendarDate(this, calcDate.toString("yyyyMMdd"));
          DateTime solarDateTime = dateTimeFormatter.parseDateTime(solarDate + " 00:00:00");
          Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage - chineseCalcDate, calcDate2 : " + solarDate + ", " + solarDateTime);
          // displayDates stays in the date pattern because showCalendar appends " 00:00:00" to it
          // and parses with the date-time pattern; the two patterns must keep that relation.
          displayDates[i] = solarDateTime.toString(DateUtils.getDatePattern(this));
          dateCodes[i] = displayFormatter.print(solarDateTime.getMillis());
        } else {
          displayDates[i] = calcDate.toString(DateUtils.getDatePattern(this));
          dateCodes[i] = displayFormatter.print(calcDate.getMillis());
        }
        // The first value is the raw offset text, which the adapter turns into the row label; the
        // second is the display date shown as the subtitle.
        NamePair tempItem = new NamePair(gapValues[i], dateCodes[i]);

        itemList.add(tempItem);
      }
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
      errorMessage = e.getMessage();
    }
    return false;

  }

  /**
   * Runs on the main thread after each load: shows any recorded error, binds a fresh adapter,
   * restores the saved scroll position and releases the subscription.
   */
  private void onItemsLoaded(Boolean result) {
    try {
      if (errorMessage != null) {
        Toast.makeText(getApplicationContext(), errorMessage,
            Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    }
    try {
      // With no offsets, a single pair with an empty first value is added, which the adapter shows
      // with the R.string.toast_cannot_work message as subtitle and no D label.
      if (itemCount > 0) {
        itemAdapter = new DDayAdapter(this, R.layout.activity_view_dday, itemList);
        listView.setAdapter(itemAdapter);
      } else {
        NamePair tempItem = new NamePair("", getString(R.string.toast_cannot_work));
        itemList.add(tempItem);
        itemAdapter = new DDayAdapter(this, R.layout.activity_view_dday, itemList);
        listView.setAdapter(itemAdapter);
      }
      // The scroll position is only restored once the adapter has been set.
      try {
        Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage listviewPositionIndex, listviewPositionTop : " + listIndex + "," + listTop);
        // Only a first visible row above 0 is restored, so an offset saved while row 0 was partly
        // scrolled is dropped.
        if (listIndex > 0) {
          listView.setSelectionFromTop(listIndex, listTop);
        }
      } catch (Exception e) {
      }
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    }
    loadEndMillis = System.currentTimeMillis();
    Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage onPostExecute() mEnd01");
    String timeStr = "LOADING TIME : " + ((loadEndMillis - loadStartMillis) / 1000.0);
    Logger.logInfo("ViewDDayActivity", "DDAY", "BackgroundTaskLoadPage onPostExecute() " + timeStr);
    // Disposing after the result has been handled means startLoadTask and onDestroy later dispose
    // an already finished subscription.
    loadDisposable.dispose();
  }

  /**
   * Shows the given bitmap, which onResume decodes at full size, in a dialog whose only button
   * closes it.
   */
  private void showImageDialog(Bitmap bitmap, View view) {
    View dialogLayout = View.inflate(this, R.layout.dialog_image, null);
    ImageView imageView = dialogLayout.findViewById(R.id.dialog_image);
    imageView.setImageBitmap(bitmap);
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setView(dialogLayout);
    dialog.setNegativeButton(R.string.label_close, null);
    dialog.show();
  }

  /**
   * Resets the timing start before loading, so the logged load time covers this call and not an
   * earlier onResume.
   */
  public void refreshList() {
    loadStartMillis = System.currentTimeMillis();
    Logger.logInfo("ViewDDayActivity", "DDAY", "refreshList() mStart01");
    startLoadTask();
  }

  /**
   * _date must be in the date pattern, because " 00:00:00" is appended and the result is parsed
   * with the date-time pattern; a mismatch makes Joda throw IllegalArgumentException, which the
   * row click listener catches and logs.
   */
  public void showCalendar(String _date) {
    Logger.logInfo("ViewDDayActivity", "DDAY", "showCalendar() - _date : " + _date);
    DateTimeFormatter dateTimeFormatter =
        DateTimeFormat.forPattern(DateUtils.getDateTimePattern(this));
    DateTime calcDate = dateTimeFormatter.parseDateTime(_date + " 00:00:00");
    Intent intent = new Intent(this, CalendarViewActivity.class);
    intent.putExtra("SELECT_DATE_MILLIS", calcDate.getMillis());
    startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger
        .logInfo("ViewDDayActivity", "DDAY", "onCreate()");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_dday);
    appContext = getApplicationContext();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    layoutInflater = LayoutInflater.from(this);
    // The action-bar layout is inflated without a parent and kept in the static field that
    // setDdayCountText writes to; it shows R.string.text_famous until onResume sets the title.
    actionBarView = layoutInflater.inflate(R.layout.actionbar_calendar_view, null);
    FontFitTextView dateDiffView = actionBarView.findViewById(R.id.action_bar_date_diff);
    dateDiffView.setText(R.string.text_famous);
    getSupportActionBar().setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    blinkDday = prefs.getBoolean("PREFERENCE_TEXT_BLINK_DDAY", true);
    blinkDminus1 = prefs.getBoolean("PREFERENCE_TEXT_BLINK_DMINUS1", true);
    blinkDplus1 = prefs.getBoolean("PREFERENCE_TEXT_BLINK_DPLUS1", true);
    // An alpha animation from 1 to 1 changes nothing visibly; starting it replaces a running
    // blink, which is how the badge is set steady again.
    steadyAnimation = new AlphaAnimation(1.0f, 1.0f);
    // Fades from invisible to opaque in 300 ms after a 20 ms delay, then reverses endlessly, so
    // one full fade-out and fade-in takes 600 ms.
    blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
    blinkAnimation.setDuration(300);
    blinkAnimation.setStartOffset(20);
    blinkAnimation.setRepeatMode(Animation.REVERSE);
    blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation indefinitely//
    try {
      Intent intent = getIntent();
      // Both extras default to 0 when missing; an id of 0 that matches no row makes onResume show
      // a toast and leave.
      dbId = intent.getIntExtra("INTENT_DDAY_ID", 0);
      referCode = intent.getIntExtra("INTENT_REFER", 0);
      Logger
          .logInfo("ViewDDayActivity", "DDAY", "onCreate() - mDbId, mRefer : " + dbId + ", " + referCode);
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    }
    listView = findViewById(android.R.id.list);
    listView.setOnItemClickListener(itemClickListener);
    typeCodes = getResources().getStringArray(R.array.type_code_array);
    typeNames = getResources().getStringArray(R.array.type_name_array);
    alertTimeNames = getResources().getStringArray(R.array.preference_select_alert_time_array_values);
    typeNameView = findViewById(R.id.type_name);
    titleView = findViewById(R.id.dday_title);
    dateView = findViewById(R.id.dday_date);
    imageView = findViewById(R.id.image_dday);
    typeIconView = findViewById(R.id.icon_type);
    alarmIconView = findViewById(R.id.icon_alert);
    alertTimeView = findViewById(R.id.alert_time);
    ddayCountView = findViewById(R.id.text_dday_count);
    memoLayout = findViewById(R.id.layout_memo);
    memoEditText = findViewById(R.id.dday_memo);
    // Performs the same exits as the home button in onOptionsItemSelected.
    OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
      @Override
      public void handleOnBackPressed() {
        // Handle the back button event
        try {
          if (referCode == 1) {
            finish();
          } else {
            finish();
            Intent intent = new Intent();
            intent.setClassName("com.tordaro.smartdday",
                "com.tordaro.smartdday.MainActivity");
            startActivity(intent);
          }
        } catch (Exception e) {
          Logger.logError("ViewDDayActivity", "DDAY", e);
          finish();
        }
      }
    };
    getOnBackPressedDispatcher().addCallback(this, callback);

    // AdMob ----------------------------------
    consentManager = ConsentManager.getInstance(getApplicationContext());

    Logger.logInfo("ViewDDayActivity", "DDAY", "onCreate() UMP SDK:canRequestAds()->" + consentManager.isGdprApplies(getApplicationContext()));
    Logger.logInfo("ViewDDayActivity", "DDAY", "onCreate() UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
    Logger.logInfo("ViewDDayActivity", "DDAY", "onCreate() UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
    // SDK initialization runs on its own thread; the request configuration and the consent check
    // below do not wait for it.
    new Thread(() -> {
      initAds();
    }).start();
    // Test device ids are set before any banner is requested, so the first request already carries
    // them.
    RequestConfiguration configuration =
        new RequestConfiguration.Builder()
            .setTestDeviceIds(StorageDirs.debugDeviceHash).build();
    MobileAds.setRequestConfiguration(configuration);
    adContainer = findViewById(R.id.ad_view_container);
    // Posting defers the consent check until after the first layout pass, when
    // adContainer.getWidth() is no longer 0.
    adContainer.post(() -> checkConsentAndLoadAds());
  }

  /**
   * Returns the index of the first type code equal to the argument ignoring case, or 0 when none
   * matches; a null argument throws.
   */
  public int getTypeCodePosition(String _typeCode) {
    Logger.logInfo("ViewDDayActivity",  "DDAY", "getTypeCodePosition() - code : " + _typeCode);
    int result = 0;
    for (int i = 0; i < typeCodes.length; i++) {
      if (_typeCode.compareToIgnoreCase(typeCodes[i]) == 0) {
        result = i;
        break;
      }
    }
    return result;
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_dday, menu);
    return true;
  }

  /**
   * The banner is destroyed before the list load is disposed; errors from the ad view are
   * swallowed so the load is still disposed.
   */
  @Override
  protected void onDestroy() {
    Logger.logInfo("ViewDDayActivity", "DDAY", "onDestroy()");
    try {
      if (adView != null) {
        adView.destroy();
      }
    } catch (Exception e) {
    }
    // A list load still running must not reach this screen once it is gone.
    if (loadDisposable != null) {
      loadDisposable.dispose();
    }
    super.onDestroy();
  }

  /**
   * Android calls onResume after onNewIntent, so the id and refer code stored here make the next
   * onResume show the new entry.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);//must store the new intent unless getIntent() will return the old one
    try {
      dbId = getIntent().getIntExtra("INTENT_DDAY_ID", 0);
      referCode = getIntent().getIntExtra("INTENT_REFER", 0);
      Logger.logInfo("ViewDDayActivity", "DDAY", "onNewIntent() - mDbId : " + dbId);
      Logger.logInfo("ViewDDayActivity", "DDAY", "onNewIntent() - mRefer : " + referCode);
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // referCode 1 only closes this screen; any other value also starts MainActivity by explicit
    // class name.
    if (id == android.R.id.home) {
      try {
        if (referCode == 1) {
          finish();
        } else {
          finish();
          Intent intent = new Intent();
          intent.setClassName("com.tordaro.smartdday",
              "com.tordaro.smartdday.MainActivity");
          startActivity(intent);
        }
      } catch (Exception e) {
        Logger.logError("ViewDDayActivity", "DDAY", e);
        finish();
      }
      return true;
    } else if (id == R.id.action_menu_edit) {
      try {
        if (referCode == 1) {
          Logger.logInfo("ViewDDayActivity", "DDAY", "onOptionsItemSelected() action_menu_edit 1 - mDbId:" + dbId);
          finishWithResult(dbId);
        } else {
          Logger.logInfo("ViewDDayActivity", "DDAY", "onOptionsItemSelected() action_menu_edit 2 - mDbId:" + dbId);
          Intent intent = new Intent(appContext, EditDDayActivity.class);
          intent.putExtra("INTENT_DDAY_ID", dbId);
          intent.putExtra("INTENT_REFER", referCode);
          startActivity(intent);
        }
      } catch (Exception e) {
        Logger.logError("ViewDDayActivity", "DDAY", e);
      }
      return true;
    } else if (id == R.id.action_menu_share) {
      try {
        String message = "[ " + getString(R.string.application_name) + " ]";
        DdayEntry newEntry = DateUtils.calculateDDay(this, typeCode, dateString, displayCode);
        String dateTimeString1 = DateUtils.parseDate(this, dateString).toString(DateUtils.getDatePattern(this));
        String dateTimeString2 = newEntry.getDateTime().toString(DateUtils.getDatePattern(this));
        message += "\n\n" + title;
        message += "\n" + newEntry.getTitle();
        message += "\n" + dateTimeString2;
        message += "\n(" + dateTimeString1 + ")";
        message += "\n\n" + "https://link.example/app";

        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(Intent.EXTRA_TEXT, message);
        msg.setType("text/plain");
        startActivity(Intent.createChooser(msg, getString(R.string.label_share)));
      } catch (Exception e) {
        Logger.logError("ViewDDayActivity", "DDAY", e);
      }
      return true;
    } else if (id == R.id.action_menu_delete) {
      try {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_message_delete)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok,
                (dialog, which) -> onDeleteConfirmed(dialog, which))
            .setNegativeButton(android.R.string.cancel,
                (dialog, which) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.dialog_title_delete);
        alert.setIcon(R.drawable.ic_dialog_warning);
        alert.show();
      } catch (Exception e) {
        Logger.logError("ViewDDayActivity", "DDAY", e);
      }

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Saves the scroll position for the next load; for example, with 8 px top padding and the first
   * child's top at -32, listTop is -40, which setSelectionFromTop later applies to the same row.
   */
  @Override
  protected void onPause() {
    Logger.logInfo("ViewDDayActivity", "DDAY", "onPause()");
    try {
      listIndex = listView.getFirstVisiblePosition();
      View v = listView.getChildAt(0);
      listTop = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
      Logger.logInfo("ViewDDayActivity", "DDAY", "onPause() listviewPositionIndex, listviewPositionTop : " + listIndex + ", " + listTop);
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    }
    try {
      if (adView != null) {
        adView.pause();
      }
    } catch (Exception e) {
    }
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Logger.logInfo("ViewDDayActivity", "DDAY", "onPrepareOptionsMenu()");

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Reloads the entry on every resume, so edits made in EditDDayActivity show on return; the list
   * load is started at the end whether or not the row was found.
   */
  @Override
  protected void onResume() {
    super.onResume();
    Logger.logInfo("ViewDDayActivity", "DDAY", "onResume");
    loadStartMillis = System.currentTimeMillis();
    Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() mStart01");
    Cursor mCursor = null;
    try {
      String whereClase = "_id = " + dbId;
      Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() whereClase : " + whereClase);
      String[] columns =
          new String[]{"_id", "TYPE_CODE", "DDAY_TITLE", "DDAY_MEMO", "DDAY_DATE", "DDAY_TIME",
              "IS_NOTIFICATION", "IS_WIDGET",
              "IS_LOCK_SCREEN", "ICON_CODE", "IMAGE_SRC", "IS_ALERT", "DDAY_DISPLAY", "REG_DATE", "PRE_ALERT_TIME"};
      DbManager dbManager = DbManager.getInstance(appContext);
      mCursor = dbManager
          .fetchRows("ViewDDayActivity", "tb_my_dday_item", columns, whereClase, null, null, null,
              null);

      int cursorMaxRow = mCursor.getCount();
      Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() mCursor.getCount() :" + mCursor
          .getCount());
      mCursor.moveToFirst();
      if (cursorMaxRow > 0) {
        // Column indexes follow the order of the columns array: 1 type, 2 title, 3 memo, 4 date,
        // 10 image path, 11 alert flag, 12 display code, 14 pre-alert time.
        String typeCodeTemp = mCursor.getString(1);
        String titleTemp = mCursor.getString(2);
        String memoTemp = mCursor.getString(3);
        String dateTemp = mCursor.getString(4);
        String imageSrc = mCursor.getString(10);
        String isAlert = mCursor.getString(11);
        String displayDate = mCursor.getString(12);
        String preAlertTime = mCursor.getString(14);
        title = titleTemp;
        typeCode = typeCodeTemp;
        dateCode = dateTemp;
        displayCode = displayDate;
        alertTimeCode = preAlertTime;
        Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() - mTypeCode : " + typeCode);
        Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() - mDateCode : " + dateCode);
        Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() - mDisplayCode : " + displayCode);
        Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() - mAlertTimeCode : " + alertTimeCode);
        String[] tempStrings = getResources().getStringArray(R.array.type_code_array);
        // An unknown type code gives index -1, so typeNames[-1] throws and the outer catch skips
        // the rest of this screen's setup.
        int arrayIndex = Arrays.asList(tempStrings).indexOf(typeCodeTemp);
        String typeName = typeNames[arrayIndex];
        // A null or empty pre-alert time falls back to code "6", the same as for a stored "6".
        try {
          if (alertTimeCode.isEmpty()) {
            alertTimeCode = "6";
          }
        } catch (NullPointerException e) {
          alertTimeCode = "6";
        }
        // The alert-time code and name arrays are parallel by index; a code missing from the codes
        // array gives -1 and fails the same way as an unknown type.
        tempStrings = getResources().getStringArray(R.array.preference_select_alert_time_array_codes);
        arrayIndex = Arrays.asList(tempStrings).indexOf(alertTimeCode);
        String alertTimeString = alertTimeNames[arrayIndex];
        alertTimeView.setText(alertTimeString);
        setTitleText(titleTemp);
        setTypeName(typeName);
        try {
          memoLayout.setVisibility(View.GONE);
          memoEditText.setVisibility(View.GONE);
          // The memo section stays hidden when the memo is empty or the literal text "null"; a
          // null memo throws inside this try and is only logged, leaving it hidden.
          if (!memoTemp.isEmpty() && !memoTemp.equals("null")) { // 메모
            memoLayout.setVisibility(View.VISIBLE);
            memoEditText.setVisibility(View.VISIBLE);
            memoEditText.setText(memoTemp);
          }
        } catch (Exception e) {
          Logger.logError("ViewDDayActivity", "DDAY", e);
        }
        Drawable defaultImage = ContextCompat.getDrawable(this, R.drawable.ic_image_default);
        TypedArray iconIDs = appContext.getResources().obtainTypedArray(R.array.type_image_array);
        try {
          // getTypeCodePosition returns 0 when no code matches, so an unknown type gets the first
          // icon of type_image_array.
          int arrayPosition = getTypeCodePosition(typeCode);
          defaultImage = ContextCompat.getDrawable(this, iconIDs.getResourceId(arrayPosition, 0));
        } catch (Exception e) {
          Logger.logError("ViewDDayActivity", "DDAY", e);
        }
        iconIDs.recycle();
        if (!imageSrc.isEmpty()) {
          imagePath = imageSrc;
          Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() - mImagePath 1 : " + imagePath);
        } else {
          imagePath = imageSrc;
          Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() - mImagePath 2 : " + imagePath);
        }
        Logger.logInfo("ViewDDayActivity", "DDAY", "onResume() - mImagePath : " + imagePath);
        // Three cases: a readable file shows as a rounded photo, a missing or undecodable file and
        // an empty path show the type's default image dimmed by colorTransparent10.
        if (!imagePath.isEmpty()) {
          imageView.setClipToOutline(true);
          File imageFile = new File(imagePath);
          if (imageFile.exists()) {
            try {
              BitmapFactory.Options options = new BitmapFactory.Options();
              // 원본 이미지 사이즈 중 size분의 1로 샘플링되는 리사이즈된 이미지를 생성합니다.
              options.inSampleSize = 4;
              // A sample size of 4 quarters width and height, so a 4000×3000 photo decodes to
              // 1000×750, one sixteenth of the pixels.
              Bitmap bitmap =
                  BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
              // decodeFile returns null for data it cannot decode, which falls through to the
              // default image.
              if (bitmap != null && (bitmap.getWidth() > 0 || bitmap.getHeight() > 0)) {
                // 리사이즈되어 생성된 이미지를  imageview 에 적용시킵니다.
                RoundedBitmapDrawable roundDrawable = BitmapUtils.getRoundedDrawable(this, bitmap, 5);
                imageView.setImageDrawable(roundDrawable);
                imageView.setColorFilter(ContextCompat.getColor(this, R.color.transparent));
                try {
                  BitmapFactory.Options fullSizeOptions = new BitmapFactory.Options();
                  // 원본 이미지 사이즈 중 size분의 1로 샘플링되는 리사이즈된 이미지를 생성합니다.
                  fullSizeOptions.inSampleSize = 1;
                  // The full-size bitmap is decoded now and held by the click listener, so the
                  // dialog opens without decoding again.
                  Bitmap fullSizeBitmap =
                      BitmapFactory.decodeFile(imageFile.getAbsolutePath(), fullSizeOptions);
                  imageView.setOnClickListener(v -> {
                    showImageDialog(fullSizeBitmap, v);
                  });
                } catch (Exception e) {
                  Logger.logError("ViewDDayActivity", "DDAY", e);
                }
              } else {
                imageView.setImageDrawable(defaultImage);
                imageView
                    .setColorFilter(ContextCompat.getColor(this, R.color.colorTransparent10));
              }
            } catch (Exception e) {
              Logger.logError("ViewDDayActivity", "DDAY", e);
            }
          } else { // 기본 이미지 출력
            imageView.setImageDrawable(defaultImage);
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorTransparent10));
          }
        } else { // 유형에 따른 이미지 출력
          imageView.setImageDrawable(defaultImage);
          imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorTransparent10));
        }
        // Each type code has its own icon; unknown codes get the launcher foreground icon.
        Drawable typeIcon;
        try {
          switch (typeCode) {
            case "1000":
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_number);
              break;
            case "1010":
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_wedding);
              break;
            case "1020":
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_lunar_birthday);
              break;
            case "1030":
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_cake);
              break;
            case "1040":
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_anniversary);
              break;
            case "1050":
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_date_range);
              break;
            case "1060":
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_autorenew);
              break;
            case "1070":
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_beenhere);
              break;
            default:
              typeIcon = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_launcher_foreground);
              break;
          }
          typeIconView.setImageDrawable(typeIcon);
        } catch (Exception e) {
          Logger.logError("ViewDDayActivity", "DDAY", e);
        }
        try {
          // Only "Y" marks the alarm as on; a null flag throws here and gets the same off state
          // through the catch.
          if (isAlert.equals("Y")) {
            alarmIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_notifications));
            alertTimeView.setEnabled(true);
            alertTimeView.setTextColor(ContextCompat.getColor(this, R.color.colorGreen));
          } else {
            alarmIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_notifications_off));
            alertTimeView.setEnabled(false);
            alertTimeView.setTextColor(ContextCompat.getColor(this, R.color.colorTextDim));
          }
        } catch (NullPointerException e) {
          Logger.logError("ViewDDayActivity", "DDAY", e);
          alarmIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_notifications_off));
          alertTimeView.setEnabled(false);
          alertTimeView.setTextColor(ContextCompat.getColor(this, R.color.colorTextDim));
        }
        // The badge text, colour and animation below all come from this computed entry, using the
        // stored date and display code.
        DdayEntry newEntry = DateUtils.calculateDDay(this, typeCodeTemp, dateTemp, displayDate);
        // dateString and typeCode must be set before refreshList at the end of onResume, since
        // the background load reads both.
        dateString = dateTemp;
        String dateTimeString1 = DateUtils.parseDate(this, dateTemp).toString(DateUtils.getDatePattern(this));
        String dateTimeString2 = newEntry.getDateTime().toString(DateUtils.getDatePattern(this));
        String dateTimeString3 = dateTimeString2 + " (" + dateTimeString1 + ")";
        setDateText(dateTimeString3);
        ddayCountView.setText(newEntry.getTitle());
        // "0", "-0" and "+0" use red with the D-day blink setting, "1" and "+1" yellow with the
        // D+1 setting, "-1" purple with the D-1 setting, and any other value steady dark blue.
        switch (newEntry.getDate()) {
          case "0":
          case "-0":
          case "+0":
            ddayCountView.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            if (blinkDday) {
              ddayCountView.startAnimation(blinkAnimation);
            } else {
              ddayCountView.startAnimation(steadyAnimation);
            }
            break;
          case "1":
          case "+1":
            ddayCountView.setTextColor(ContextCompat.getColor(this, R.color.colorYellow));
            if (blinkDplus1) {
              ddayCountView.startAnimation(blinkAnimation);
            } else {
              ddayCountView.startAnimation(steadyAnimation);
            }
            break;
          case "-1":
            ddayCountView.setTextColor(ContextCompat.getColor(this, R.color.colorPurple));
            if (blinkDminus1) {
              ddayCountView.startAnimation(blinkAnimation);
            } else {
              ddayCountView.startAnimation(steadyAnimation);
            }
            break;
          default:
            ddayCountView.setTextColor(ContextCompat.getColor(this, R.color.colorDarkBlue));
            ddayCountView.startAnimation(steadyAnimation);
            break;
        }
      } else {
        // No matching row: after the toast the screen closes, and it also starts MainActivity
        // unless referCode is 1.
        Toast.makeText(this, R.string.toast_cannot_work, Toast.LENGTH_LONG).show();
        try {
          if (referCode == 1) {
            finish();
          } else {
            finish();
            Intent intent = new Intent();
            intent.setClassName("com.tordaro.smartdday",
                "com.tordaro.smartdday.MainActivity");
            startActivity(intent);
          }
        } catch (Exception e) {
          Logger.logError("ViewDDayActivity", "DDAY", e);
          finish();
        }
      }
    } catch (Exception e) {
      Logger.logError("ViewDDayActivity", "DDAY", e);
    } finally {
      // closed also when a field of the row throws (an unknown type or alert code, a null path)
      if (mCursor != null) {
        mCursor.close();
      }
    }
    // Runs after the cursor is closed, also when the row was missing or its setup threw part way.
    refreshList();
    try {
      // The banner is resumed after the list load has been started.
      if (adView != null) {
        adView.resume();
      }
    } catch (Exception e) {
    }
  }

  @Override
  protected void onStart() {
    Logger.logInfo("ViewDDayActivity", "DDAY", "onStart()");
    super.onStart();
  }

  @Override
  protected void onStop() {
    Logger.logInfo("ViewDDayActivity", "DDAY", "onStop()");
    super.onStop();
  }

  /**
   * Binds each NamePair to a two-line row: the offset becomes a coloured D label with the type's
   * unit, and the display date becomes the subtitle.
   */
  private class DDayAdapter extends BaseAdapter {
    private final ArrayList items;

    public DDayAdapter(Context context, int textViewResourceId, ArrayList objects) {
      items = objects;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      // No item objects or ids are provided; the row click listener works from the position only.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      try {
        TextViewHolder holder;
        NamePair obj = (NamePair) items.get(position);
        if (obj != null) {
          // Rows are inflated once and their two text views cached in a TextViewHolder tag;
          // recycled rows reuse them.
          if (v == null) {
            LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.calendar_view_list_item, null);
            holder = new TextViewHolder();
            holder.titleView =
                v.findViewById(R.id.view_title);
            holder.subtitleView =
                v.findViewById(R.id.view_subtitle);
            v.setTag(holder);
          } else {
            holder =
                (TextViewHolder) v.getTag();
          }
          // The unit label follows the same type groups as the offset units in
          // loadItemsInBackground, defaulting to days.
          String unitStr = getString(R.string.label_day);
          switch (typeCode) {
            case "1000":
              unitStr = getString(R.string.label_day);
              break;
            case "1010":
            case "1020":
            case "1030":
            case "1040":
              unitStr = getString(R.string.label_year);
              break;
            case "1050":
              unitStr = getString(R.string.label_month);
              break;
            case "1060":
              unitStr = getString(R.string.label_week);
              break;
            case "1070":
              unitStr = getString(R.string.label_year);
              break;
          }
          // An empty first value, as in the placeholder row, leaves the title and colours as they
          // were, so a recycled row keeps its previous label.
          if (!obj.getFirst().isEmpty()) {
            int gap = Integer.parseInt(obj.getFirst());
            if (gap == 0) { // D day
              holder.titleView.setText("D " + getString(R.string.label_ddday) + " " + "Day");
              holder.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
              holder.subtitleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
            } else if (gap <= 0) { // D-xx
              holder.titleView.setText("D " + getString(R.string.label_ddday) + " " + Math.abs(gap) + " " + unitStr);
              holder.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorOrange));
              holder.subtitleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorOrange));
            } else { // D+xx
              holder.titleView.setText("D " + getString(R.string.label_plus_day) + " " + Math.abs(gap) + " " + unitStr);
              holder.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkBlue));
              holder.subtitleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorDarkBlue));
            }
          }
          // An empty subtitle leaves the recycled row's previous text in place.
          if (!obj.getSecond().isEmpty()) {
            holder.subtitleView.setText(obj.getSecond());
          }
        }
      } catch (Exception e) {
        Logger.logError("ViewDDayActivity", "DDAY", e);
      }

      return v;
    }
  }
}
