/*
 * Shows the saved D-day rows from the tb_my_dday_item table as a list and lets the user view,
 * edit, share, open in a calendar or delete each one. Each refreshList call first copies the
 * display preferences into fields, then startLoadTask runs loadItems on an IO thread to rebuild
 * ddayItems and the parallel db arrays. On the main thread, onLoadPostExecute sorts that list,
 * wraps it in a new DDayAdapter and restores the saved scroll position. onStart wires the views,
 * inserts a sample row on first run and re-enqueues the named background work, and onViewCreated
 * adds the options menu and a consent-gated banner ad. The menu toggles, the sort and date-format
 * dialogs and the row dialogs all write preferences or rows and then call refreshList, so the
 * adapter's getView always reads the fields refreshList last loaded.
 */
package app.ui;

import app.date.AppLinks;
import app.date.CommonUtils;
import app.date.ConsentManager;
import app.date.DateUtils;
import app.date.Logger;
import app.date.NotificationHelper;
import app.date.ProgressDialog;
import app.date.StorageDirs;

import app.dday.DbManager;

import dday.model.BitmapUtils;
import dday.model.DdayEntry;
import dday.model.DdayItem;
import dday.model.DdayViewHolder;
import dday.model.LabelItem;

import worker.WorkScheduler;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.CalendarViewActivity;
import com.tordaro.smartdday.activities.EditDDayActivity;
import com.tordaro.smartdday.activities.ViewDDayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * onStart registers this fragment as the swipe layout's refresh listener, so a pull gesture
 * reloads the list through onRefresh. The View.OnClickListener contract is met by an empty
 * onClick.
 */
public class DDayFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Runs once per fragment instance, before any view exists. It builds the objects later code
     * reuses: the cached context, the two text animations and the shared row-action adapter. It
     * may also open the editor straight away and ask the consent manager for fresh consent
     * information.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onCreate()");

        // Cached so that Intents built later in openViewPage, the launchers and the row dialogs
        // have a Context without calling requireContext each time.
        context = requireContext();
        prefs = PreferenceManager.getDefaultSharedPreferences (context);

        // Goes from full opacity to full opacity, so it changes nothing on screen. getView starts
        // it on day-count text that should not blink, which replaces a blink animation left on a
        // recycled row.
        imageAnisteady = new AlphaAnimation(1.0f, 1.0f);

        // Fades from invisible to visible over 300 ms after a 20 ms offset, then plays in reverse,
        // forever. One visible-to-hidden cycle therefore takes about 600 ms, and getView starts it
        // on the day-count text that should flash.
        imageAniblink = new AlphaAnimation(0.0f, 1.0f);
        imageAniblink.setDuration(300); //You can manage the blinking time with this parameter
        imageAniblink.setStartOffset(20);
        imageAniblink.setRepeatMode(Animation.REVERSE);
        imageAniblink.setRepeatCount(Animation.INFINITE);

        // The order of these five entries defines the `which` index the row dialogs receive: 0
        // view, 1 edit, 2 share, 3 calendar, 4 delete. The switch statements in onMenuItemChosen
        // and onItemMenuSelected depend on that numbering, so reordering this array requires
        // changing both switches.
        final LabelItem[] items = {
            new LabelItem (CommonUtils.capitalize(getString(R.string.label_view)), R.drawable.ic_dialog_view),
            new LabelItem (CommonUtils.capitalize(getString(R.string.label_edit)), R.drawable.baseline_edit_24),
            new LabelItem (CommonUtils.capitalize(getString(R.string.share_title)), R.drawable.baseline_share_24),
            new LabelItem (CommonUtils.capitalize(getString(R.string.label_calendar)), R.drawable.baseline_calendar_today_24),
            new LabelItem (CommonUtils.capitalize(getString(R.string.label_delete)), R.drawable.baseline_delete_outline_24)
        };

        // Row adapter for the action dialogs. It inflates list_item_dday_icon once per recycled
        // row and caches the icon and label views in a holder stored as the view's tag.
        ListAdapter adapter = new ArrayAdapter<LabelItem>(requireContext(), R.layout.list_item_dday_icon, items) 
        {
            class IconViewHolder{
                ImageView icon;
                TextView label;
            }

            @Override
            public View getView (int position, View convertView, ViewGroup parent) {
                IconViewHolder holder;

                // The inflater is fetched on every call, but inflate only runs when there is no
                // recycled view to reuse.
                LayoutInflater inflater = (LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_dday_icon, null);
                    holder = new IconViewHolder();
                    holder.icon = convertView.findViewById(R.id.dialog_item_icon);
                    holder.label = convertView.findViewById(R.id.dialog_item_label);
                    convertView.setTag(holder);
                } else {
                    holder = (IconViewHolder)convertView.getTag();    
                }

                // The label and icon are reset on every bind, so a recycled row never keeps
                // another position's text or image.
                holder.label.setText(items[position].label);
                holder.icon.setImageResource(items[position].id);
                return convertView;
            }
        };
        // The single adapter instance is shared by the long-press dialog and the dialog opened
        // from a row's bottom area, so both show the same five actions.
        iconAdapter = adapter;

        // An alert's row id, passed on by MainActivity, opens that row's editor once.
        if (savedInstanceState == null && getArguments() != null) {
            // Runs only on a fresh creation, not when the fragment is restored from saved state,
            // so recreating the screen does not reopen the editor. If the arguments lack
            // DIRECT_EDIT_DBID, getInt returns 0 and the editor receives id 0.
            Intent editIntent = new Intent(context, EditDDayActivity.class);
            editIntent.putExtra ("INTENT_DDAY_ID", getArguments().getInt("DIRECT_EDIT_DBID"));
            editIntent.putExtra ("INTENT_REFER", 1);
            editLauncher.launch (editIntent);
        }

        //애드몹 UMP SDK 설정하기
        consentInformation = ConsentManager.getInstance(requireActivity());
        // These three log lines record the consent state as it stands before the update request
        // below completes.
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onCreate() ADS UMP SDK:isGDPR()->"+(consentInformation.isGdprApplies(requireActivity())));
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onCreate() ADS UMP SDK:canRequestAds()->"+(consentInformation.canRequestAds()));
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"+(consentInformation.isPrivacyOptionsRequired()));
        // The callback only logs the error and the resulting canRequestAds value. The decision to
        // show a banner is made separately in showBannerIfAllowed when the ad container's posted
        // task runs, so a consent result that arrives later does not load a banner from here.
        consentInformation.requestConsentUpdate (requireActivity(), consentError -> {
            if (consentError != null) {
                // Consent gathering failed.
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "gatherConsent() ADS UMP SDK:동의 얻지 못함 - "+String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
            }
            // 동의 여부를 확인하여 다음 작업 진행
            if (consentInformation.canRequestAds()) {
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "gatherConsent() ADS UMP SDK:동의 얻음->"+consentInformation.canRequestAds());
            }
        });
    }

    /**
     * Inflates fragment_dday without attaching it to the container. The layout must provide
     * android.R.id.list, swipe_refresh_layout, LinearLayout01, backgroundImage and ad_container,
     * because onStart and onViewCreated look each of them up with requireView.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onCreateView()");
        // Inflate the layout for this fragment
        return inflater.inflate (R.layout.fragment_dday, container, false);
    }

    @Override
    public void onDestroy() {
        // Ad-view failures during teardown are swallowed so that super.onDestroy always runs.
        // Disposing loadDisposable stops the pending main-thread callback, so onLoadPostExecute
        // cannot run against a destroyed fragment for the subscription stored there.
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onDestroy()");
        try {
            if (adView != null) adView.destroy();
        } catch (Exception e) {
        }
        // A load still running is disposed with the screen; a finished load leaves a newer one running.
        if (loadDisposable != null) loadDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Records where the list is scrolled so the next onLoadPostExecute can restore it after
        // the adapter is replaced. For example, if row 3 is first visible, its top is -4 px and
        // the top padding is 8 px, the saved index is 3 and the saved offset is -12.
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onPause()");
        try {
            if (adView != null) adView.pause();
        } catch (Exception e) {
        }

        try {
            listviewPositionIndex = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            // With no child views, for example before any adapter is set, the offset falls back to
            // 0.
            listviewPositionTop = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onPause() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + ", " + listviewPositionTop);
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Casts the host to MainActivity and selects index 0 in both its title and its navigation.
        // Any exception, including a ClassCastException when another activity hosts the fragment,
        // is logged and ignored, and the ad view is still resumed.
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onResume()");
        super.onResume();
        try {
            ((MainActivity)requireActivity ()).selectTitleAt (0);
            ((MainActivity)requireActivity ()).checkNavigationItem (0);
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }
        try {
            if (adView != null) adView.resume();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Adds nothing to the bundle, so the scroll index and offset fields start again at 0 in a
        // recreated instance.
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Runs every time the fragment becomes visible, including on return from the view, edit
        // and calendar activities. Re-finding the views and calling refreshList at the end is what
        // shows rows changed by those screens.
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onStart()");
        super.onStart();

        swipeRefresh = requireView().findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        // Defaults to true, so on a fresh install the sample row below is inserted once and the
        // flag is then cleared.
        firstRun = prefs.getBoolean(PREFERENCE_APP_FIRST_RUN, true);
        if (firstRun) {
            try {
                // 일정 추가
                long nowDate = System.currentTimeMillis();
                // Stored as yyyy/MM/dd. getView later parses DDAY_DATE by appending " 00:00:00" to
                // it, so any other stored format would make that parse fail.
                String nowyyyyMMdd = DateTime.now ().toString ("yyyy/MM/dd");

                ContentValues values = new ContentValues();
                // TYPE_CODE must be non-empty and IS_USE must be "Y", because loadItems selects
                // only rows with TYPE_CODE != '' and IS_USE = 'Y'. Without both values the sample
                // row would never appear.
                values.put("TYPE_CODE", "1000");
                values.put("DDAY_TITLE", getString(R.string.first_run_title));
                values.put("DDAY_DATE", nowyyyyMMdd);
                values.put("DDAY_DISPLAY", "D");
                values.put("IS_USE", "Y");
                values.put("REG_DATE", nowDate);
                values.put("UPDATE_DATE", nowDate);
                values.put("IS_NOTIFICATION", "Y");
                values.put("IS_WIDGET", "Y");
                values.put("IS_LOCK_SCREEN", "N");
                values.put("IS_ALERT", "N");
                values.put("ICON_CODE", "");
                values.put("IMAGE_SRC", "");
                values.put("DDAY_MEMO", "");

                // The returned row id is only logged; a failed insert is logged by the catch below
                // and does not stop onStart.
                long row = DbManager.getInstance(requireActivity ()).insertRow("DDayFragment", TABLE_NAME_MY_DDAY_ITEM, values);

                Logger.logInfo(LOG_PREFERENCE_TAG, LOG_TAG, "onStart() - sample data rowid : " + row);
            } catch (Exception e) {
                Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
            }

            //딱 한번만 실행되게
            SharedPreferences.Editor editor = prefs.edit();
            // The flag is cleared even when the insert above threw, so the sample row is attempted
            // only on the first start.
            editor.putBoolean(PREFERENCE_APP_FIRST_RUN, false);
            editor.apply();
        }

        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(requireContext());

        try {
            // When the key is absent, the default of 0 makes the one-hour test below pass, so the
            // work is re-enqueued.
            long preferenceDdayWorkRunDate = defaultPref.getLong (PREFERENCE_DDAY_WORK_RUN_DATE, 0);
            long nowDate = System.currentTimeMillis ();

            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "WORK_MANAGER - preferenceDdayWorkRunDate:" + preferenceDdayWorkRunDate);
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "WORK_MANAGER - nowDate:" + nowDate);
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "WORK_MANAGER - nowDate-preferenceDdayWorkRunDate:" + (nowDate - preferenceDdayWorkRunDate));
            // 3600000 ms is one hour. If the stored time is 10:00 and now is 10:59, nothing
            // happens; at 11:01 the named work is cancelled and enqueued again.
            if (nowDate > preferenceDdayWorkRunDate + 3600000) {
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "WORK_MANAGER - 1");
                try {
                    // Cancels before enqueuing under the same name "DDAY_WORKER"; the same pair of
                    // calls appears after a reset and after a successful edit.
                    WorkScheduler.cancelWork(requireActivity (), "DDAY_WORKER");
                    WorkScheduler.enqueueWork(requireActivity (), "DDAY_WORKER");
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }
            } else {
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "WORK_MANAGER - 2");
            }
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }

        // Loaded before refreshList at the end of onStart because loadItems and getView index into
        // arrayIconNames by the result of findIconIndex, which scans arrayCodes. The two resource
        // arrays must be parallel, with the same length and order.
        arrayCodes = getResources().getStringArray (R.array.ddayTypeCodes);
        arrayIconNames = getResources().getStringArray (R.array.ddayIconNames);

        //배경이미지
        rootLayout = requireView().findViewById(R.id.LinearLayout01);
        rootLayout.setBackgroundResource(R.drawable.maple5);

        listView = requireView().findViewById(android.R.id.list);
        // Both listeners index ddayItems by position, so they act on whatever list the most recent
        // load built.
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener (itemLongClickListener);

        backgroundImage = requireView().findViewById(R.id.backgroundImage);
        final int dayOfWeek = getDayOfWeek();
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onStart() - dayOfWeek:"+dayOfWeek);
        Random random = new Random ();
        int imageNumber = random.nextInt(11);

        // The background image is the same drawable on every start.
        backgroundImage.setImageDrawable(ContextCompat.getDrawable(requireContext (), R.drawable.daelie7));

        // Starts the asynchronous reload. The list on screen keeps its old adapter until
        // onLoadPostExecute sets a new one.
        refreshList ();
    }

    @Override
    public void onStop() {
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, once per view, so the menu provider and the banner are bound to
        // the view's lifecycle rather than to the fragment's.
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        setupMenuProvider();

        // The ads SDK is initialised on a separate thread. The banner load posted below does not
        // wait for this completion callback.
        new Thread (() -> initAds()).start ();

        //테스트용뎌바이스 등록
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build();
        // Registers the ids in StorageDirs.debugDeviceHash as test devices before any AdRequest is
        // built in loadBanner.
        MobileAds.setRequestConfiguration(requestConfiguration);

        // 배너광고 요청부분
        adViewLayout = requireView().findViewById(R.id.ad_container);
        // Posting delays the call until after layout, so getAdSize can read the container's real
        // width instead of falling back to the screen width.
        adViewLayout.post(() -> showBannerIfAllowed());
    }

    //배너등록
    private void showBannerIfAllowed () {
        // The container is made visible whatever the consent state. loadBanner runs only when
        // canRequestAds is true at this moment, and any exception is logged.
        adViewLayout.setVisibility (View.VISIBLE);
        try {
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onCreate() run() UMP SDK:isGDPR()->"+(consentInformation.isGdprApplies (requireContext ())));
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onCreate() run() UMP SDK:canRequestAds()->"+(consentInformation.canRequestAds ()));
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->"+(consentInformation.isPrivacyOptionsRequired ()));
            if (consentInformation.canRequestAds ()) {
                loadBanner();
            }
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }
    }

    /**
     * Each adapter's name, description and latency are logged. A failure while reading one
     * adapter's status is logged and the loop continues with the next one.
     */
    private void initAds() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(
                requireContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

                        // Iterate through each status and log the details of the adapter.
                        for (String adapterClass : statusMap.keySet()) {
                            try {
                                AdapterStatus status = statusMap.get(adapterClass);
                                Logger.logInfo(
                                        LOG_PREFERENCE_TAG,
                                        LOG_TAG,
                                        String.format(
                                                Locale.ENGLISH,
                                                "onCreate() ads Adapter name: %s, Description: %s, Latency: %d",
                                                adapterClass, status.getDescription(), status.getLatency()));
                            } catch (Exception e) {
                                Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                            }
                        }
                    }
                });
    }

    private void setupMenuProvider () {
        // Registered with the view lifecycle owner and Lifecycle.State.RESUMED, so the items
        // appear only while the view is resumed and the provider is removed when the view is
        // destroyed.
        MenuProvider menuProvider = new MenuProvider () {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // All items use group 0 and order 0, so they appear in the order they are added
                // here. Each id must match a branch in onMenuItemSelected.
                menu.add(0, MENU_ID_SORT, 0, CommonUtils.capitalize(getString(R.string.action_sort)));
                menu.add(0, MENU_ID_SET_DATE_FORMAT, 0, CommonUtils.capitalize (getString(R.string.action_set_date_format)));
                menu.add(0, MENU_ID_SIMPLE_YN, 0, CommonUtils.capitalize(getString(R.string.action_simple_yn))).setCheckable (true);
                menu.add(0, MENU_ID_TEXT_BLINK_DDAY, 0, CommonUtils.capitalize(getString(R.string.action_blink_dday))).setCheckable (true);
                menu.add(0, MENU_ID_TEXT_BLINK_DMINUS1, 0, CommonUtils.capitalize(getString(R.string.action_blink_dminus1))).setCheckable (true);
                menu.add(0, MENU_ID_TEXT_BLINK_DPLUS1, 0, CommonUtils.capitalize(getString(R.string.action_blink_dplus1))).setCheckable (true);
                menu.add(0, MENU_ID_NOTIFICATION_SHOW, 0, CommonUtils.capitalize(getString(R.string.action_notification_show))).setCheckable (true);
                menu.add(0, MENU_ID_STATUSBAR_INTEGRATION, 0, CommonUtils.capitalize(getString(R.string.action_statusbar_integration))).setCheckable (true);
                menu.add(0, MENU_ID_AUTO_BACKUP, 0, CommonUtils.capitalize(getString(R.string.action_auto_backup))).setCheckable (true);
                menu.add(0, MENU_ID_RESET, 0, CommonUtils.capitalize(getString(R.string.action_reset)));
                menu.add(0, MENU_ID_SHARE, 0, CommonUtils.capitalize(getString(R.string.share_app)));
                try {
                    // The privacy-options entry is added only when the consent manager reports
                    // that it is required at the moment the menu is built.
                    if (consentInformation.isPrivacyOptionsRequired ())
                    menu.add(0, MENU_ID_ADS_FORM, 0, CommonUtils.capitalize(getString(R.string.ums_sdk_test)));
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }

                try {
                    // Each checkable item's state comes from its preference, defaulting to true.
                    // The matching field is refreshed at the same time, so the menu and the
                    // adapter agree.
                    simpleYn = prefs.getBoolean(PREFERENCE_SIMPLE_VIEW, true);
                    menu.findItem(MENU_ID_SIMPLE_YN).setChecked(simpleYn);
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }

                try {
                    textBlinkDday = prefs.getBoolean(PREFERENCE_TEXT_BLINK_DDAY, true);
                    menu.findItem(MENU_ID_TEXT_BLINK_DDAY).setChecked(textBlinkDday);
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }

                try {
                    textBlinkDMinus1 = prefs.getBoolean(PREFERENCE_TEXT_BLINK_DMINUS1, true);
                    menu.findItem(MENU_ID_TEXT_BLINK_DMINUS1).setChecked(textBlinkDMinus1);
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }

                try {
                    textBlinkDPlus1 = prefs.getBoolean(PREFERENCE_TEXT_BLINK_DPLUS1, true);
                    menu.findItem(MENU_ID_TEXT_BLINK_DPLUS1).setChecked(textBlinkDPlus1);
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }

                try {
                    // This preference is a string, not a boolean. Only "2" counts as checked, and
                    // a missing value reads as "0".
                    boolean statusBarView = prefs.getString(PREFERENCE_STATUSBAR_INTEGRATION, "0").equals("2");
                    menu.findItem(MENU_ID_STATUSBAR_INTEGRATION).setChecked(statusBarView);
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }

                try {
                    boolean notificationShow = prefs.getBoolean(PREFERENCE_NOTIFICATION_SHOW, true);
                    menu.findItem(MENU_ID_NOTIFICATION_SHOW).setChecked(notificationShow);
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }

                try {
                    autoBackup = prefs.getBoolean(PREFERENCE_AUTO_BACKUP, true);
                    menu.findItem (MENU_ID_AUTO_BACKUP).setChecked(autoBackup);
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Each branch returns true to mark the item as handled. An id not matched here
                // returns false, which leaves the item to other menu handlers.
                final int menuItemId = item.getItemId();

                if (menuItemId == MENU_ID_SHARE) {
                    AppLinks.shareApp(requireActivity());
                    return true;
                }
                else if (menuItemId == MENU_ID_SORT) {
                    showSortDialog();
                    return true;
                }
                else if (menuItemId == MENU_ID_SET_DATE_FORMAT) {
                    showDateFormatDialog();
                    return true;
                }
                else if (menuItemId == MENU_ID_SIMPLE_YN) {
                    // Every toggle follows the same steps: invert the item's current check, store
                    // the new value in both the field and SharedPreferences, then call refreshList
                    // so getView redraws with it. The three blink toggles below repeat this
                    // pattern for their own keys.
                    try {
                        simpleYn = !item.isChecked();
                        item.setChecked(simpleYn);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean (PREFERENCE_SIMPLE_VIEW, simpleYn);
                        editor.apply();

                        refreshList();
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                else if (menuItemId == MENU_ID_TEXT_BLINK_DDAY) {
                    try {
                        textBlinkDday = !item.isChecked();
                        item.setChecked(textBlinkDday);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean (PREFERENCE_TEXT_BLINK_DDAY, textBlinkDday);
                        editor.apply();

                        refreshList();
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                else if (menuItemId == MENU_ID_TEXT_BLINK_DMINUS1) {
                    try {
                        textBlinkDMinus1 = !item.isChecked();
                        item.setChecked(textBlinkDMinus1);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean (PREFERENCE_TEXT_BLINK_DMINUS1, textBlinkDMinus1);
                        editor.apply();

                        refreshList();
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                else if (menuItemId == MENU_ID_TEXT_BLINK_DPLUS1) {
                    try {
                        textBlinkDPlus1 = !item.isChecked();
                        item.setChecked(textBlinkDPlus1);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean (PREFERENCE_TEXT_BLINK_DPLUS1, textBlinkDPlus1);
                        editor.apply();

                        refreshList();
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                else if (menuItemId == MENU_ID_STATUSBAR_INTEGRATION) {
                    try {
                        boolean statusBarView = !item.isChecked();
                        item.setChecked(statusBarView);

                        // The boolean is stored as "2" or "0", then read back and parsed. Checking
                        // the item therefore passes 2 to sendNotificationForNotiLink, and
                        // unchecking passes 0.
                        final String statusBarViewDbCode = (statusBarView) ? "2" : "0";
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString (PREFERENCE_STATUSBAR_INTEGRATION, statusBarViewDbCode);
                        editor.apply();

                        int statusBarViewIntCode = Integer.parseInt(prefs.getString(PREFERENCE_STATUSBAR_INTEGRATION, "0"));
                        NotificationHelper.sendNotificationForNotiLink(requireActivity(), statusBarViewIntCode); 


                        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "statusBarView : " + statusBarView);
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                else if (menuItemId == MENU_ID_NOTIFICATION_SHOW) {
                    try {
                        final boolean notificationShow = !item.isChecked();
                        item.setChecked(notificationShow);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean (PREFERENCE_NOTIFICATION_SHOW, notificationShow);
                        editor.apply();

                        // Only the preference and the notification call change; the list is not
                        // reloaded because nothing it draws depends on this flag.
                        NotificationHelper.sendNotificationForNotiPreview(requireContext(), notificationShow);
                        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "notificationShow : " + notificationShow);
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                else if (menuItemId == MENU_ID_AUTO_BACKUP) {
                    try {
                        // Only the preference is stored; nothing else here reads autoBackup.
                        autoBackup = !item.isChecked();
                        item.setChecked(autoBackup);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean (PREFERENCE_AUTO_BACKUP, autoBackup);
                        editor.apply();
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                else if (menuItemId == MENU_ID_RESET) {
                    try {
                        // The confirmation cannot be dismissed by tapping outside it. On OK, every
                        // row of the table is deleted, the named work is cancelled and enqueued
                        // again, and the list is reloaded. The deleteAll result is only logged and
                        // does not change these steps.
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        builder.setMessage(R.string.dlg_reset)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                                boolean isDeleted =DbManager.getInstance(requireActivity()).deleteAll("DDayFragment", TABLE_NAME_MY_DDAY_ITEM);
                                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onOptionsItemSelected() - isDeleted : " + isDeleted);

                                //work manager 재생성
                                try {
                                    WorkScheduler.cancelWork(requireActivity(), "DDAY_WORKER");
                                    WorkScheduler.enqueueWork(requireActivity(), "DDAY_WORKER");
                                } catch (Exception e) {
                                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                                }

                                DDayFragment.this.refreshList();
                            })
                            .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                                dialog.cancel();
                        });

                        // set title
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle(R.string.dlg_title_confirm);

                        // set dialog icon
                        alertDialog.setIcon(R.drawable.ic_launcher_foreground);

                        // show it
                        alertDialog.show();
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                else if (menuItemId == MENU_ID_ADS_FORM) {
                    try {
                        // Errors from the privacy-options form are only logged; nothing in this
                        // fragment changes afterward.
                        UserMessagingPlatform.showPrivacyOptionsForm(requireActivity(), formError -> {
                            if (formError != null) {
                                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "ADS UserMessagingPlatform.showPrivacyOptionsForm() - formError.getMessage() :" +formError.getMessage());
                            }
                        });
                    } catch( Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                    return true;
                }
                return false;
            }
        };

        // Add menu items without overriding methods in the Activity
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * The whole body runs inside a catch that ignores every exception, so any failure leaves the
     * container without a banner and nothing is logged. The listener callbacks below only log.
     */
    private void loadBanner() {
        try {
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "ads loadBanner() 호출됨");
            // Create a new ad view; a rebuilt view's banner replaces the old one, which is destroyed.
            if (adView != null) adView.destroy();
            adView = new AdView (requireContext());
            adView.setAdUnitId (AD_UNIT_ID_BANNER);

            // The container is emptied first, so it never holds more than the one AdView created
            // here.
            adViewLayout.removeAllViews();
            adViewLayout.addView (adView);

            adView.setAdListener (new AdListener() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Logger.logInfo(LOG_PREFERENCE_TAG, LOG_TAG, "ads loadBanner() - onAdClicked()"); 
                }

                @Override
                public void onAdClosed() {
                    // Called when ad is dismissed.
                    Logger.logInfo(LOG_PREFERENCE_TAG, LOG_TAG, "ads loadBanner() - onAdClosed()"); 
                }

                @Override
                public void onAdFailedToLoad (@NonNull LoadAdError adError) {
                    Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:" + adError);
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Logger.logInfo(LOG_PREFERENCE_TAG, LOG_TAG, "ads loadBanner() - onAdImpression()"); 
                }

                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "ads loadBanner() - onAdLoaded() : 광고로드됨");
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Logger.logInfo(LOG_PREFERENCE_TAG, LOG_TAG, "ads loadBanner() - onAdOpened()"); 
                }
            });

            // The size is set before loadAd, using the container width measured after layout.
            AdSize adSize = getAdSize();
            adView.setAdSize (adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {}
    }

    /**
     * Returns an anchored adaptive size for the current orientation, with the width in dp. For
     * example, a 1080 px container at density 2.75 gives 392.7, which truncates to 392 dp. A
     * container width of 0, meaning it has not been laid out yet, falls back to the full screen
     * width in pixels.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = requireActivity ().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adViewLayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive banner for the orientation.    
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize (
                requireContext(), adWidth);
    }

    /**
     * Returns Calendar.DAY_OF_WEEK for now in the default time zone and locale calendar, where 1
     * is Sunday and 7 is Saturday.
     */
    public static int getDayOfWeek() {
        Date myDate = new Date ();

        Calendar mCal = Calendar.getInstance();
        mCal.setTime (myDate);

        int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);

        return dayOfWeek;
    }

    /**
     * Maps the stored codes "0" to "3" to the matching index and any other code to 0. dateFormat
     * must already be set by refreshList, because a switch on a null String throws
     * NullPointerException.
     */
    public void showDateFormatDialog () {
        int selectedIndex;
        switch(dateFormat) {
        case "0":
            selectedIndex = 0;
            break;
        case "1":
            selectedIndex = 1;
            break;
        case "2":
            selectedIndex = 2;
            break;
        case "3":
            selectedIndex = 3;
            break;
        default:
            selectedIndex = 0;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.action_set_date_format);
        // Tapping a choice saves it and reloads the list immediately through onDateFormatSelected.
        // OK and Cancel only close the dialog, so Cancel does not undo a choice already tapped.
        builder.setSingleChoiceItems(R.array.dateFormatNames, selectedIndex, (dialog, which) -> onDateFormatSelected (dialog, which));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {});
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});
        builder.show();
    }

    /**
     * Maps the stored sort code to its row in sortTypeNames. S11 is row 0, S12 is row 1, and S1 to
     * S10 fill rows 2 to 11, so "S3" opens with row 4 selected. An unknown code also selects row
     * 0, and sortOrder must be non-null.
     */
    public void showSortDialog () {    
        int selectedIndex;
        switch(sortOrder) {
        case "S1":
            selectedIndex = 2;
            break;
        case "S2":
            selectedIndex = 3;
            break;
        case "S3":
            selectedIndex = 4;
            break;
        case "S4":
            selectedIndex = 5;
            break;
        case "S5":
            selectedIndex = 6;
            break;
        case "S6":
            selectedIndex = 7;
            break;
        case "S7":
            selectedIndex = 8;
            break;
        case "S8":
            selectedIndex = 9;
            break;
        case "S9":
            selectedIndex = 10;
            break;
        case "S10":
            selectedIndex = 11;
            break;
        case "S12":
            selectedIndex = 1;
            break;
        case "S11":
        default:
            selectedIndex = 0;
            break;
        }
   
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.action_sort);
        // As with the date-format dialog, tapping a row already saves and reloads through
        // onSortSelected, while OK and Cancel only close.
        builder.setSingleChoiceItems(R.array.sortTypeNames, selectedIndex, (dialog, which) -> onSortSelected (dialog, which));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {});
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});
        builder.show();
    }

    /**
     * Long-pressing a row opens the same five-action dialog that showItemMenu opens. Its handlers
     * are private copies inside this listener.
     */
    private final AdapterView.OnItemLongClickListener itemLongClickListener
        = new AdapterView.OnItemLongClickListener() {

        private void onConfirmDelete (final DdayItem item, final int position, final DialogInterface dialog, final int which) {
            // Passing "refresh" makes deleteItem show the deleted message and reload the list.
            deleteItem (item.getDbid(), position, "refresh");
        }

        private void onMenuItemChosen (final DdayItem item, final int position, final DialogInterface dialog, final int which) {
            // `which` is the row tapped in iconAdapter, whose order the items array in onCreate
            // defines.
            switch (which) {
            case 0:
                openViewPage (item.getDbid());
                break;

            case 1:
                Intent editIntent = new Intent(context, EditDDayActivity.class);
                editIntent.putExtra ("INTENT_DDAY_ID", item.getDbid());
                editIntent.putExtra ("INTENT_REFER", 1);
                editLauncher.launch (editIntent);
                break;

            case 2:
                try {
                    // The shared text has three blocks separated by blank lines: the app name in
                    // brackets, the item details, and a fixed suffix. The details are the title,
                    // the computed D-day title, the computed target date, and the stored date in
                    // parentheses, with both dates formatted by DateUtils.getDatePattern.
                    String prefix = "[ "+ getString(R.string.text_appname)+" ]";
                    DdayEntry ddayEntry = DateUtils.calculateDDay (requireContext(), item.getTypeCode(), item.getDate(), item.getDisplayMark());     
                    String strDdayText = item.getTitle() + "\n" + ddayEntry.getTitle() + "\n" + ddayEntry.getDateTime().toString(DateUtils.getDatePattern(requireContext())) + "\n(" + DateUtils.parseDate(requireContext(), item.getDate()).toString(DateUtils.getDatePattern(requireContext())) + ")";           
                    String suffix = "https://app.example/dday";
                    String text = prefix + "\n\n" + strDdayText + "\n\n" + suffix;

                    // in fact intent allow to easily share things (like texts, files, ...)        
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.addCategory("android.intent.category.DEFAULT");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));     
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }
                break;

            case 3:
                // Passes the list position, not the row id; selectDate looks the item up again in
                // ddayItems.
                selectDate (position);
                break;
            case 4:
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    // The delete confirmation cannot be dismissed by tapping outside it; only OK
                    // reaches deleteItem.
                    builder.setMessage(R.string.dlg_delete)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (confirmDialog, id) -> {
                            onConfirmDelete (item, position, confirmDialog, id);
                    })
                    .setNegativeButton(android.R.string.cancel, (confirmDialog, id) -> {
                        confirmDialog.cancel();
                    });

                    // set title
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(R.string.dlg_title_confirm);

                    // set dialog icon
                    alertDialog.setIcon(R.drawable.ic_launcher_foreground);

                    // show it
                    alertDialog.show();
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }
                break;
            }
        }

        @Override
        public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id) {
            // The value is taken before the dialog work and returned even if that work fails.
            // Returning true consumes the long press, so the ordinary item click does not also
            // fire.
            boolean allowLongClick = allowLongClick ();
            try {
                // db_ID follows query order, while ddayItems may have been re-sorted in
                // onLoadPostExecute, so the logged db_ID[position] need not equal item.getDbid().
                // The actions use item.getDbid(). On the empty-list placeholder, db_ID has length
                // 0, the index throws, and the catch shows no dialog.
                DdayItem item = (DdayItem) ddayItems.get (position);
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onItemLongClick() - position : " + position);
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onItemLongClick() - id (db_ID[appPosition]) : " + db_ID[position]);
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onItemLongClick() - position (item.getDbid()) : " + item.getDbid());

                Drawable drawable = item.getIconDrawable();
                // The item icon must be a BitmapDrawable; it is scaled to 72 by 72 px to serve as
                // the dialog's title icon.
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

                Bitmap rescaledBitmap = Bitmap.createScaledBitmap(bitmap, 72, 72, true);
                Drawable dd = new BitmapDrawable(getResources(), rescaledBitmap);

                // When the item has an image file, that file replaces the icon. With inSampleSize
                // 4 each side is decoded at a quarter size, so a 2000 by 1600 image becomes 500 by
                // 400. It is then rounded with radius 5. If decoding returns null, the getWidth
                // call throws, the inner catch logs it, and the 72 px icon is kept.
                if (!item.getImageSrc ().isEmpty()) {
                    final File file = new File(item.getImageSrc());

                    if (file.exists()) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 4;
                            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                            if (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0) {
                                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "OnItemClickListener() - myBitmap.getWidth(), myBitmap.getHeight() : " + myBitmap.getWidth()+ ", "+ myBitmap.getHeight());
                                Bitmap roundedBitmap = BitmapUtils.getRoundedBitmap(myBitmap, 5);
                                dd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(roundedBitmap, roundedBitmap.getWidth(), roundedBitmap.getHeight(), false));
                            }
                        } catch (Exception e) {
                            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                        }
                    }
                }

                new AlertDialog.Builder(requireContext())
                    .setTitle(item.getTitle())
                    .setIcon(dd)
                    .setAdapter(iconAdapter, (dialog, which) -> {
                        onMenuItemChosen (item, position, dialog, which);
                    }).setNegativeButton(R.string.close, null)
                    .show();
            } catch (Exception e) {
                Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
            }
            return allowLongClick;
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener
        = new AdapterView.OnItemClickListener () {
    
        @Override
        public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            try {
                // Opens the view screen for the tapped row. On the empty-list placeholder this
                // passes id -1.
                DdayItem item = (DdayItem) ddayItems.get (position);
                openViewPage (item.getDbid());
            } catch (Exception e) {
                Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
            }
        }
    };

    /**
     * INTENT_REFER 1 is sent with every view and edit intent in this fragment. Launching through
     * viewLauncher lets a returned row id chain into the editor.
     */
    public void openViewPage (int ddayId) {
        Intent viewIntent = new Intent(context, ViewDDayActivity.class);
        viewIntent.putExtra ("INTENT_DDAY_ID", ddayId);
        viewIntent.putExtra ("INTENT_REFER", 1);
        viewLauncher.launch(viewIntent);
    }

    /**
     * Registered in a field initializer, which satisfies the rule that activity-result launchers
     * must be registered before the fragment is started. On RESULT_OK only the named work is
     * re-enqueued; the list itself is reloaded by onStart when the fragment is visible again.
     */
    final ActivityResultLauncher editLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "activityResultLauncherScheduleWork onActivityResult(1000) - result.getResultCode():"+result.getResultCode());
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "activityResultLauncherGoEditPage onActivityResult(1000) - Activity.RESULT_OK):"+Activity.RESULT_OK);

                if (result.getResultCode() == Activity.RESULT_OK) {
                    //work manager 재생성
                    try {
                        WorkScheduler.cancelWork(requireActivity(), "DDAY_WORKER");
                        WorkScheduler.enqueueWork(requireActivity(), "DDAY_WORKER");
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                }
            }
        );

    /**
     * When the view screen returns RESULT_OK with an ALARM_DBID greater than 0, the editor for
     * that id is opened through editLauncher, so its result also re-enqueues the work. A result
     * without data throws inside the try and is only logged.
     */
    final ActivityResultLauncher viewLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "activityResultLauncherGoEditPage onActivityResult(1000) - result.getResultCode():"+result.getResultCode());
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "activityResultLauncherGoEditPage onActivityResult(1000) - Activity.RESULT_OK):"+Activity.RESULT_OK);

                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        Intent data = result.getData();
                        int ddayId = data.getExtras().getInt("ALARM_DBID");
                        if (ddayId > 0) {
                            Intent editIntent = new Intent(this.context, EditDDayActivity.class);
                            editIntent.putExtra ("INTENT_DDAY_ID", ddayId);
                            editIntent.putExtra ("INTENT_REFER", 1);
                            editLauncher.launch(editIntent);
                        }
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                }
            }
        );

    /**
     * Called from the tap handler on each row's bottom layout in getView. Like the long-press
     * path, it builds the dialog icon from either a 72 px copy of the item icon or the item's
     * rounded image file. Each tap creates a new dialog.
     */
    public void showItemMenu (final int position) {
        try {
            DdayItem item = (DdayItem) ddayItems.get(position);
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onItemMoreClick() - position : " + position);
            // Logged for tracing only. db_ID is in query order, so after a re-sort this value can
            // belong to a different row than item.getDbid().
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onItemMoreClick() - id (db_ID[appPosition]) : " + db_ID[position]);
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "onItemMoreClick() - position (item.getDbid()) : " + item.getDbid());

            Drawable drawable = item.getIconDrawable();
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            Drawable dd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 72, 72, true));
            if (!item.getImageSrc ().isEmpty()) {
                final File file = new File(item.getImageSrc());
                if (file.exists()) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        if (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0) {
                            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "OnItemClickListener() - myBitmap.getWidth(), myBitmap.getHeight() : " + myBitmap.getWidth()+ ", "+ myBitmap.getHeight());
                            Bitmap roundedBitmap = BitmapUtils.getRoundedBitmap(myBitmap, 5);
                            dd = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(roundedBitmap, roundedBitmap.getWidth(), roundedBitmap.getHeight(), false));
                        }
                    } catch (Exception e) {
                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                    }
                }
            }

            new AlertDialog.Builder(requireContext())
                .setTitle(item.getTitle())
                .setIcon(dd)
                .setAdapter(iconAdapter, (dialog, which) -> {
                    onItemMenuSelected (item, position, dialog, which);
                }).setNegativeButton(R.string.close, null)
                .show();
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }
    }

    /**
     * Handles the tapped action row, with the same index meaning and behaviour as onMenuItemChosen
     * in the long-press listener. Both copies must change together if the action list changes.
     */
    private void onItemMenuSelected (final DdayItem item, final int position, final DialogInterface dialog, final int which) {
        switch (which) {
            case 0:
                openViewPage (item.getDbid());
                break;

            case 1:
                Intent editIntent = new Intent(context, EditDDayActivity.class);
                editIntent.putExtra ("INTENT_DDAY_ID", item.getDbid());
                editIntent.putExtra ("INTENT_REFER", 1);
                editLauncher.launch (editIntent);
                break;

            case 2:
                try {
                    // Builds the same shared text as the long-press share action.
                    String prefix = "[ "+ getString(R.string.text_appname)+" ]";
                    DdayEntry ddayEntry = DateUtils.calculateDDay (requireContext(), item.getTypeCode(), item.getDate(), item.getDisplayMark());     
                    String strDdayText = item.getTitle() + "\n" + ddayEntry.getTitle() + "\n" + ddayEntry.getDateTime().toString(DateUtils.getDatePattern(requireContext())) + "\n(" + DateUtils.parseDate(requireContext(), item.getDate()).toString(DateUtils.getDatePattern(requireContext())) + ")";           
                    String suffix = "https://app.example/dday";
                    String text = prefix + "\n\n" + strDdayText + "\n\n" + suffix;

                    // in fact intent allow to easily share things (like texts, files, ...)        
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.addCategory("android.intent.category.DEFAULT");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));     
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }
                break;

            case 3:
                selectDate (position);
                break;
            case 4:
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.dlg_delete)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (confirmDialog, id) -> {
                            onConfirmDelete (item, position, confirmDialog, id);
                    })
                    .setNegativeButton(android.R.string.cancel, (confirmDialog, id) -> {
                        confirmDialog.cancel();
                    });

                    // set title
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(R.string.dlg_title_confirm);

                    // set dialog icon
                    alertDialog.setIcon(R.drawable.ic_launcher_foreground);

                    // show it
                    alertDialog.show();
                } catch (Exception e) {
                    Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                }
                break;
        }
    }

    /**
     * The dialog and which arguments are not used; the row is deleted by its database id, and
     * "refresh" requests the toast and the reload.
     */
    private void onConfirmDelete (final DdayItem item, final int position, final DialogInterface dialog, final int which) {
        deleteItem (item.getDbid(), position, "refresh");
    }

    /**
     * Orders items by getDdayNum, smallest first. loadItems stores the absolute day count there,
     * so items three days before and three days after tie. Because List.sort is stable, tied items
     * keep the SQL order, which ends with _id asc. For example, counts 5, 0 and 12 sort to 0, 5,
     * 12.
     */
    public static class AscendingDayComparator implements Comparator<DdayItem> {
        public int compareDays(DdayItem item1, DdayItem item2) {
            int value;
            if (item1.getDdayNum() > item2.getDdayNum()) value = 1;
            else if (item1.getDdayNum() < item2.getDdayNum()) value = -1;
            else value = 0;
            return value;
        }

        @Override
        public int compare(DdayItem arg0, DdayItem arg1) {
            return compareDays(arg0, arg1);
        }
    }

    /**
     * The same comparison reversed, largest absolute count first, with ties again keeping the
     * query order.
     */
    static class DescendingDayComparator implements Comparator<DdayItem> {
        public int compareDaysDescending(DdayItem item1, DdayItem item2) {
            int value;
            if (item1.getDdayNum() < item2.getDdayNum()) value = 1;
            else if (item1.getDdayNum() > item2.getDdayNum()) value = -1;
            else value = 0;
            return value;
        }

        @Override
        public int compare(DdayItem arg0, DdayItem arg1) {
            return compareDaysDescending(arg0, arg1);
        }
    }

    /**
     * Holds only the subscription from the latest startLoadTask call, which onDestroy disposes.
     */
    Disposable loadDisposable;
    private FrameLayout adViewLayout;
    private AdView adView;
    private ConsentManager consentInformation;

    final static String LOG_PREFERENCE_TAG = "DDayFragment";
    final static String LOG_TAG = "DDAY";

    /**
     * Ad unit id given to every AdView that loadBanner creates.
     */
    private static final String AD_UNIT_ID_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Used by the sample insert, the reset and deleteItem. loadItems spells out the same table
     * name in its SQL text, so a rename must change both places.
     */
    private static final String TABLE_NAME_MY_DDAY_ITEM = "tb_my_dday_item";

    /**
     * Keys in the default SharedPreferences. The boolean keys default to true wherever they are
     * read, the sort key defaults to "S11", the date-format key to "0" and the status-bar key to
     * "0".
     */
    private static final String PREFERENCE_APP_FIRST_RUN = "PREFERENCE_APP_FIRST_RUN";
    private static final String PREFERENCE_DDAY_WORK_RUN_DATE = "PREFERENCE_DDAY_WORK_RUN_DATE";
    private static final String PREFERENCE_SORT = "PREFERENCE_SORT";
    private static final String PREFERENCE_TEXT_BLINK_DDAY = "PREFERENCE_TEXT_BLINK_DDAY";
    private static final String PREFERENCE_TEXT_BLINK_DMINUS1 = "PREFERENCE_TEXT_BLINK_DMINUS1";
    private static final String PREFERENCE_TEXT_BLINK_DPLUS1 = "PREFERENCE_TEXT_BLINK_DPLUS1";
    private static final String PREFERENCE_AUTO_BACKUP = "PREFERENCE_AUTO_BACKUP";
    private static final String PREFERENCE_SIMPLE_VIEW = "PREFERENCE_SIMPLE_VIEW";
    private static final String PREFERENCE_DATE_FORMAT = "PREFERENCE_DATE_FORMAT";
    private static final String PREFERENCE_STATUSBAR_INTEGRATION = "PREFERENCE_STATUSBAR_INTEGRATION";
    private static final String PREFERENCE_NOTIFICATION_SHOW = "PREFERENCE_NOTIFICATION_SHOW";

    /**
     * These ids must stay distinct because onMenuItemSelected dispatches on them. MENU_ID_ADS_FORM
     * is only present when privacy options are required.
     */
    private static final int MENU_ID_SORT = 1;
    private static final int MENU_ID_TEXT_BLINK_DDAY = 2;
    private static final int MENU_ID_TEXT_BLINK_DMINUS1 = 3;
    private static final int MENU_ID_TEXT_BLINK_DPLUS1 = 4;
    private static final int MENU_ID_NOTIFICATION_SHOW = 5;
    private static final int MENU_ID_STATUSBAR_INTEGRATION = 6;
    private static final int MENU_ID_AUTO_BACKUP = 7;
    private static final int MENU_ID_SIMPLE_YN = 8;
    private static final int MENU_ID_SET_DATE_FORMAT = 11;
    private static final int MENU_ID_RESET = 100;
    private static final int MENU_ID_SHARE = 1008;
    private static final int MENU_ID_ADS_FORM = 1119;

    /**
     * Static, so it is shared by every instance of this fragment. It holds the cursor's row count,
     * which also counts rows loadItems later skips, and onLoadPostExecute adds the empty
     * placeholder only when it is 0.
     */
    static int itemCount;

    /**
     * Set at the start of refreshList and at the end of onLoadPostExecute; their difference is
     * logged as the load time in seconds.
     */
    long loadStartMillis = 0;
    long loadEndMillis = 0;

    Context context = null;
    DDayAdapter listAdapter = null;

    /**
     * Written in onPause and read in onLoadPostExecute. The scroll position is restored only when
     * the index is above 0.
     */
    int listviewPositionIndex = 0;
    int listviewPositionTop = 0;

    ImageView backgroundImage;

    SharedPreferences prefs;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Parallel arrays sized to the cursor count. A slot advances only when a row's DdayItem is
     * built, so a skipped row's slot is overwritten by the next row and trailing slots may stay
     * null. They follow query order, not the sorted order of ddayItems.
     */
    Integer[] db_ID;
    String[] dbTypeCode;
    String[] dbDDayTitle;
    String[] dbDDayDate;
    String[] dbDDayMark;

    Drawable[] dbImageDrawables;
    String[] dbAlarmCode;

    String[] dbIsNotification;
    String[] dbIsWidget;
    String[] dbIsLockScreen;
    String[] dbIconCode;
    String[] dbImageSrc;

    String[] dbIsAlert;
    String[] dbIconName;

    public String[] arrayCodes;
    public String[] arrayIconNames;

    /**
     * Holds DdayItem objects in display order. loadItems replaces it with a new list on the IO
     * thread, and the adapter, the click listeners and selectDate all index into it by list
     * position.
     */
    ArrayList ddayItems;
    ListAdapter iconAdapter;

    /**
     * sortOrder and dateFormat are copied from preferences by refreshList. loadError is set on the
     * IO thread by loadItems and read on the main thread by onLoadPostExecute.
     */
    String sortOrder;
    String searchFilter = "";
    String searchKeyword = "";
    String loadError = null;

    boolean firstRun;
    boolean textBlinkDday;
    boolean textBlinkDMinus1;
    boolean textBlinkDPlus1;
    boolean autoBackup;
    boolean simpleYn;
    String dateFormat;

    LinearLayout rootLayout;
    Animation imageAnisteady;
    Animation imageAniblink;
    ListView listView;

    @Override
    public void onRefresh() {
        refreshList ();
        swipeRefresh.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        );
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The preferences are copied into fields before the load starts. This lets loadItems build its
     * ORDER BY, and getView read its flags, from current values without touching
     * SharedPreferences. Callers that change a preference must store it first and then call this.
     */
    public void refreshList() {
        loadStartMillis = System.currentTimeMillis();
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "refreshList() mStart01");

        sortOrder = prefs.getString (PREFERENCE_SORT, "S11");
        textBlinkDday = prefs.getBoolean (PREFERENCE_TEXT_BLINK_DDAY, true);
        textBlinkDMinus1 = prefs.getBoolean (PREFERENCE_TEXT_BLINK_DMINUS1, true);
        textBlinkDPlus1 = prefs.getBoolean (PREFERENCE_TEXT_BLINK_DPLUS1, true);
        autoBackup = prefs.getBoolean (PREFERENCE_AUTO_BACKUP, true);
        simpleYn = prefs.getBoolean (PREFERENCE_SIMPLE_VIEW, true);
        dateFormat = prefs.getString (PREFERENCE_DATE_FORMAT, "0");

        startLoadTask ();
    }

    /**
     * The constructor's context and resource id are ignored. getItem returns null and getItemId
     * returns 0, so the id passed to the list listeners is always 0 and every handler goes by
     * position into ddayItems. The items list is the same object as ddayItems when the adapter is
     * built.
     */
    private class DDayAdapter extends BaseAdapter {
        private final ArrayList items;

        public DDayAdapter (Context context, int textViewResourceId, ArrayList items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView (final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            DdayViewHolder holder;

            try {
                DdayItem mData = (DdayItem) items.get(position);
                if (mData == null) return v;

                if (v != null) {
                    holder = (DdayViewHolder) v.getTag(); 
                } else {
                    LayoutInflater inflater = (LayoutInflater)requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.list_item_dday, null);
                    holder = new DdayViewHolder();
                    holder.iconImage = v.findViewById(R.id.list_item_dday_icon_image);
                    holder.badgeImage = v.findViewById(R.id.list_item_dday_icon_badge);
                    holder.titleText = v.findViewById(R.id.list_item_dday_title);
                    holder.subtitleText = v.findViewById(R.id.list_item_dday_subtitle);
                    holder.dateText = v.findViewById(R.id.list_item_dday_icon_date);
                    holder.fontFitText = v.findViewById(R.id.list_item_dday_font);

                    holder.topLayout = v.findViewById(R.id.list_item_dday_layout01);
                    holder.valueText = v.findViewById(R.id.list_item_dday_number);
                    holder.unitText = v.findViewById(R.id.list_item_dday_unit);
                    holder.countText = v.findViewById(R.id.list_item_dday__count);
                    holder.labelText = v.findViewById(R.id.list_item_dday__label);
                    holder.hintText = v.findViewById(R.id.list_item_dday__hint);
                    holder.memoText = v.findViewById(R.id.list_item_dday_memo);

                    holder.bottomLayout = v.findViewById(R.id.list_item_dday_layout02);
                    holder.badgeImage = v.findViewById(R.id.list_item_dday_icon_badge);
                    v.setTag(holder);
                }

                // Rebound on every call because a recycled row can now stand for a different
                // position.
                holder.bottomLayout.setOnClickListener(
                    view -> {
                        showItemMenu (position);
                    }
                );

                if (holder.iconImage != null) {
                    // An existing image file is decoded at a quarter size per side, shown as a
                    // rounded drawable and tinted fg_light. Without a file, or when the file is
                    // missing, the type icon is shown and tinted fg_dark. Decode or rounding
                    // failures fall back to the type icon.
                    holder.iconImage.setClipToOutline(true);

                    if (!mData.getImageSrc ().isEmpty()) {
                        final File file = new File(mData.getImageSrc());
                        if (file.exists()) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                if (myBitmap != null && (myBitmap.getWidth() > 0 || myBitmap.getHeight() > 0)) {
                                    try {
                                        RoundedBitmapDrawable roundedBitmapDrawable = BitmapUtils.getRoundedDrawable(requireContext(), myBitmap, 5);
                                        holder.iconImage.setImageDrawable(roundedBitmapDrawable);
                                    } catch (Exception e) {
                                        Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                                        holder.iconImage.setImageDrawable(mData.getIconDrawable());
                                    }
                                } else {
                                    holder.iconImage.setImageDrawable(mData.getIconDrawable());
                                }
                                holder.iconImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.fg_light));
                            } catch (Exception e) {
                                Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
                                holder.iconImage.setImageDrawable(mData.getIconDrawable());
                            }
                        } else {
                            holder.iconImage.setImageDrawable(mData.getIconDrawable());
                            holder.iconImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.fg_dark));
                        }
                    } else {
                        holder.iconImage.setImageDrawable(mData.getIconDrawable());
                        holder.iconImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.fg_dark));
                    }
                }

                if (holder.titleText != null) holder.titleText.setText(mData.getTitle());

                if (holder.subtitleText != null) {
                    try {
                        // The stored date is parsed with " 00:00:00" appended against yyyy/MM/dd
                        // HH:mm:ss and reformatted with the current date pattern. Simple view
                        // shows only the computed target date, while full view adds the stored
                        // date in parentheses. If parsing fails, the catch leaves the subtitle
                        // untouched.
                        String dateSuffix =  " (" + DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").parseDateTime(mData.getDate() + " 00:00:00").toString(DateUtils.getDatePattern(requireActivity()))  +  ")";
                        if (simpleYn) holder.subtitleText.setText(mData.getTargetDate());
                        else holder.subtitleText.setText(mData.getTargetDate() + dateSuffix);
                    } catch (Exception e) {}
                }
                if (holder.dateText != null) {
                    try {
                        // Shows the icon name for the row's type code; an unknown code maps to
                        // index 0.
                        holder.dateText.setText(arrayIconNames[findIconIndex(mData.getTypeCode())]);
                    } catch (Exception e) {}
                }

                // Highlights the label text for "D", the hint text for "W" or "OW" and the memo
                // text for "M" or "OM", and turns the other two white. Any other mark leaves
                // whatever colours the recycled row had.
                switch(mData.getDisplayMark()) {
                case "D":
                    holder.labelText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_yes_text));
                    holder.hintText.setTextColor(Color.WHITE);
                    holder.memoText.setTextColor(Color.WHITE);
                    break;
                case "W":
                case "OW":
                    holder.labelText.setTextColor(Color.WHITE);
                    holder.hintText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_yes_text));
                    holder.memoText.setTextColor(Color.WHITE);
                    break;
                case "M":
                case "OM":
                    holder.labelText.setTextColor(Color.WHITE);
                    holder.hintText.setTextColor(Color.WHITE);
                    holder.memoText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_yes_text));
                    break;
                default:
                    break;
                }

                //잔여 날짜 숫자 증감에 따른 색상 변화
                if (!mData.getTypeCode ().isEmpty()) {
                    if (!mData.getDdayCalc().isEmpty()) holder.fontFitText.setText(mData.getDdayCalc());
                    switch (mData.getDdayKind()) {
                    case "0":
                    case "+0":
                    case "-0":
                        holder.fontFitText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_font_0));
                        if (textBlinkDday) holder.fontFitText.startAnimation(imageAniblink);
                        else holder.fontFitText.startAnimation(imageAnisteady);
                        break;
                    case "1":
                    case "+1":
                        holder.fontFitText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_font_plus1));
                        if (textBlinkDPlus1) holder.fontFitText.startAnimation(imageAniblink);
                        else holder.fontFitText.startAnimation(imageAnisteady);
                        break;
                    case "-1":
                        holder.fontFitText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_font_minus1));
                        if (textBlinkDMinus1) holder.fontFitText.startAnimation(imageAniblink);
                        else holder.fontFitText.startAnimation(imageAnisteady);
                        break;
                    default:
                        holder.fontFitText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_font_always));
                        holder.fontFitText.startAnimation(imageAnisteady);
                        break;
                    }
                }

                // Each of the three flags colours its own text view: IS_NOTIFICATION colours
                // valueText, IS_WIDGET colours unitText and IS_ALERT colours countText. "Y" gives
                // the highlight colour and anything else gives white. The alert check is wrapped
                // because a null value would throw; it then falls back to white.
                if (mData.getIsNotification().equals("Y")) {
                    holder.valueText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_yes_text));
                }
                else {
                    holder.valueText.setTextColor(Color.WHITE);
                }

                if (mData.getIsWidget().equals("Y")) {
                    holder.unitText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_yes_text));
                }
                else {
                    holder.unitText.setTextColor(Color.WHITE);
                }

                try {
                    if (mData.getIsAlert().equals("Y")) {
                        holder.countText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_yes_text));
                    }
                    else {
                        holder.countText.setTextColor(Color.WHITE);
                    }
                } catch (Exception e) {
                    holder.countText.setTextColor(Color.WHITE);
                }

                // Simple view hides the date, the three flag texts, the label, hint and memo
                // texts, and the top layout; full view shows them again.
                if (simpleYn) {
                    holder.dateText.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.GONE);
                    holder.unitText.setVisibility(View.GONE);
                    holder.countText.setVisibility(View.GONE);
                    holder.labelText.setVisibility(View.GONE);
                    holder.hintText.setVisibility(View.GONE);
                    holder.memoText.setVisibility(View.GONE);
                    holder.topLayout.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.valueText.setVisibility(View.VISIBLE);
                    holder.unitText.setVisibility(View.VISIBLE);
                    holder.countText.setVisibility(View.VISIBLE);
                    holder.labelText.setVisibility(View.VISIBLE);
                    holder.hintText.setVisibility(View.VISIBLE);
                    holder.memoText.setVisibility(View.VISIBLE);
                    holder.topLayout.setVisibility(View.VISIBLE);
                }

                // A negative id marks the empty-list placeholder built in onLoadPostExecute. Only
                // its title stays visible, at 16 dip.
                if (mData.getDbid() < 0) {
                    holder.iconImage.setVisibility(View.GONE);
                    holder.badgeImage.setVisibility(View.GONE);
                    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.dateText.setVisibility(View.GONE);
                    holder.fontFitText.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.GONE);
                    holder.unitText.setVisibility(View.GONE);
                    holder.countText.setVisibility(View.GONE);
                    holder.labelText.setVisibility(View.GONE);
                    holder.hintText.setVisibility(View.GONE);
                    holder.memoText.setVisibility(View.GONE);
                    holder.topLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
            }
            return v;
        }
    }

    /**
     * Parses the item's stored date and opens the calendar at that instant through the
     * SELECT_DATE_MILLIS extra. The activity is started without waiting for a result.
     */
    public void selectDate (int position) {
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "selectDate() - position : " + position);

        DdayItem item = (DdayItem)ddayItems.get (position);
        BaseDateTime date = DateUtils.parseDate(requireActivity(), item.getDate());
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "selectDate() - date : " + date);
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "selectDate() - date.getMillis() : " + date.getMillis());

        Intent calendarIntent = new Intent(requireActivity(), CalendarViewActivity.class);
        calendarIntent.putExtra ("SELECT_DATE_MILLIS", date.getMillis());
        startActivity(calendarIntent);
    }

    /**
     * Hook for the value onItemLongClick returns; true marks the long press as handled.
     */
    protected boolean allowLongClick() {
        return true;
    }

    /**
     * The progress dialog is shown before the load starts and dismissed by onLoadPostExecute.
     * loadItems runs on an IO thread and its result is delivered on the main thread. loadItems
     * always returns false, so the outcome is carried by loadError rather than by the returned
     * Boolean.
     */
    private void startLoadTask() {
        try {
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPreExecute");

            ProgressDialog progressDialog = (ProgressDialog) CommonUtils.createProgressDialog(requireContext());
            try {
                progressDialog.show();
            } catch (Exception e) {
                Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
            }

            loadDisposable = Single.fromCallable (() -> {
                return loadItems();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                onLoadPostExecute(progressDialog, result);
            });
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }
    }

    /**
     * Runs off the main thread and writes fragment fields: ddayItems, itemCount, the db arrays and
     * loadError. onLoadPostExecute reads them after this returns. ddayItems is replaced at the
     * start, so an exception partway through leaves a partial list, and a message in loadError for
     * the toast.
     */
    private Boolean loadItems () {
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage doInBackground");
        loadError = null;
        Cursor mCursor = null;
        try {
            ddayItems = new ArrayList<>();
            String whereClase = "";
            
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage whereClase : " + whereClase);
            
            // The column order fixes the cursor indexes used below: 0 _id, 1 TYPE_CODE, 2
            // DDAY_TITLE, 4 DDAY_DATE, 6 IS_NOTIFICATION, 7 IS_WIDGET, 8 IS_LOCK_SCREEN, 9
            // ICON_CODE, 10 IMAGE_SRC, 11 IS_ALERT and 12 DDAY_DISPLAY. Rows are ordered by
            // whatever CommonUtils.getSortOrder returns for sortOrder, with _id ascending as the
            // final tie-break.
            String sql = " select  a._id, a.TYPE_CODE, a.DDAY_TITLE, a.DDAY_MEMO, a.DDAY_DATE, "
                + "a.DDAY_TIME, a.IS_NOTIFICATION, a.IS_WIDGET, a.IS_LOCK_SCREEN, a.ICON_CODE, "
                + "a.IMAGE_SRC, a.IS_ALERT, a.DDAY_DISPLAY, a.REG_DATE, a.IS_USE "
                + " from tb_my_dday_item a "
                + " where a.TYPE_CODE != '' and a.IS_USE = 'Y' "
                + whereClase
                + " order by " + CommonUtils.getSortOrder(sortOrder)
                + ", _id asc  "
                ;
            
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage sql :" + sql);
            mCursor = DbManager.getInstance(requireActivity ()).fetchRawQuery("DDayFragment", sql, null);
            
            // Counts every selected row, including any skipped below. The arrays are sized to it
            // and onLoadPostExecute tests it.
            itemCount =mCursor.getCount ();
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage mCursor.getCount() :" + mCursor.getCount());
            mCursor.moveToFirst();
            
            db_ID = new Integer[itemCount];
            dbTypeCode = new String[itemCount];
            dbDDayTitle = new String[itemCount];
            dbDDayDate = new String[itemCount];
            dbDDayMark = new String[itemCount];
            dbImageDrawables = new Drawable[itemCount];
            dbAlarmCode = new String[itemCount];
            dbIsNotification = new String[itemCount];
            dbIsWidget = new String[itemCount];
            dbIsLockScreen = new String[itemCount];
            dbIconCode = new String[itemCount];
            dbImageSrc = new String[itemCount];
            dbIsAlert = new String[itemCount];
            dbIconName = new String[itemCount];
                
            // The default icon is used until the first successful lookup; after that, a failed
            // lookup keeps the icon of the previous row.
            Drawable dd = ContextCompat.getDrawable(requireContext(), R.drawable.ic_dday_default);
            TypedArray iconDrawables = context.getResources().obtainTypedArray(R.array.myIconDrawables);
                
            int position = 0;
            while (!mCursor.isAfterLast()) {
                int index;
                // a row that cannot be read is skipped
                try {
                    db_ID[position] = mCursor.getInt(0);
                    dbTypeCode[position] = mCursor.getString(1);
                    dbDDayTitle[position] = mCursor.getString(2);
                    dbDDayDate[position] = mCursor.getString(4);
                    dbDDayMark[position] = mCursor.getString(12);
                    dbIsNotification[position] = mCursor.getString(6);
                    dbIsWidget[position] = mCursor.getString(7);
                    dbIsLockScreen[position] = mCursor.getString(8);
                    dbIconCode[position] = mCursor.getString(9);
                    dbImageSrc[position] = mCursor.getString(10);
                    dbIsAlert[position] = mCursor.getString(11);
                    
                    Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage doInBackground() alarm - db_ID, dbTypeCode, dbDDayTitle, dbDDayDate, dbDDayMark, dbImageSrc, dbIsAlert :" + db_ID[position] + ", " + dbTypeCode[position] + ", " + dbDDayTitle[position] + ", " + dbDDayDate[position] + ", " + dbDDayMark[position]+ ", " + dbImageSrc[position]+ ", " + dbIsAlert[position]);
                    
                    // findIconIndex returns 0 for an unknown type code, so such rows get the first
                    // icon name and the first drawable.
                    index = findIconIndex(dbTypeCode[position]);
                    dbIconName[position] = arrayIconNames[index];
                } catch (Exception e) {
                    mCursor.moveToNext();
                    continue;
                }

                // on failure the previous icon is kept
                try {
                    dd = ContextCompat.getDrawable(requireContext(), iconDrawables.getResourceId(index, 0));
                } catch (Exception e) {}

                try {
                    dbImageDrawables[position] = dd;
                    // The alarm code is the string "1000" followed by the row id, so id 42 gives
                    // "100042". deleteItem rebuilds the same code to unregister the alarm, so
                    // both places must keep this format.
                    dbAlarmCode[position] = "1000"+db_ID[position];

                    DdayEntry ddayEntry = DateUtils.calculateDDay (requireActivity(), dbTypeCode[position], dbDDayDate[position], dbDDayMark[position]);
                    String strDdayCalc = ddayEntry.getTitle();
                    String strDdayKind = ddayEntry.getDate();
                    // The kind string is parsed as an int and made positive. For example, "-3"
                    // gives 3 and "+1" gives 1. A kind that is not a number throws, and the row is
                    // dropped without advancing position.
                    int intDdayNum = Math.abs(Integer.parseInt(ddayEntry.getDate()));
                    String strDdayTargetDate = ddayEntry.getDateTime().toString(DateUtils.getDatePattern(requireActivity()));
                    
                    Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPostExecute() - strDdayCalc : " + strDdayCalc);
                    Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPostExecute() - strDdayKind : " + strDdayKind);
                    Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPostExecute() - strDdayTargetDate : " + strDdayTargetDate);
                    Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPostExecute() - intDdayNum : " + intDdayNum);
                    
                    // The computed title, kind, target date and absolute count are stored on the
                    // item, so getView and the comparators do no date arithmetic of their own.
                    DdayItem item = new DdayItem (dbTypeCode[position], dbDDayTitle[position], dbDDayDate[position], dbDDayMark[position], dd, index, db_ID[position], dbIsNotification[position], dbIsWidget[position], dbIsAlert[position], dbIconCode[position], dbImageSrc[position], strDdayCalc, strDdayKind, strDdayTargetDate, intDdayNum);
                    ddayItems.add (item);
                    position++;
                } catch (Exception e) {}
                mCursor.moveToNext();
            }
            iconDrawables.recycle();
            mCursor.close();
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
            loadError = e.getMessage();
            if (mCursor != null) mCursor.close();
        }
        return false;
    }

    /**
     * Runs on the main thread after loadItems. It shows loadError as a toast, then sorts by
     * absolute day count for "S11" (ascending) or "S12" (descending) and leaves other codes in SQL
     * order. It then installs a fresh DDayAdapter over ddayItems and dismisses the progress
     * dialog.
     */
    private void onLoadPostExecute (ProgressDialog loadingProgress, Boolean result) {
        try {
            if (loadError != null) {
                Toast.makeText(requireActivity(), loadError, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }

        try {
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPostExecute() - preferenceSort:" + sortOrder);
            if (sortOrder.equals("S11")) {
                ddayItems.sort(new AscendingDayComparator());
            } else if (sortOrder.equals("S12")) {
                ddayItems.sort(new DescendingDayComparator());
            }

            // With no rows, a single placeholder is added: empty type code, the empty-list text as
            // title, a null icon and id -1. getView recognises it by the negative id.
            if (itemCount > 0) listAdapter = new DDayAdapter(requireActivity(), R.layout.fragment_dday, ddayItems);
            else {
                //조회결과가 없는경우 결과가 없습니다.
                DdayItem item = new DdayItem ("", getString(R.string.text_empty), "", "", null, -1, -1, "", "", "", "", "", "", "", "", 0);
                ddayItems.add (item);
                listAdapter = new DDayAdapter(requireActivity(), R.layout.fragment_dday, ddayItems);
            }
            setListAdapter (listAdapter);

            // the list position is restored only once the adapter is set
            try {
                Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPostExecute() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + "," + listviewPositionTop);
                // Index 0 is not restored, so a list scrolled only within its first row returns to
                // the top.
                if (listviewPositionIndex > 0) getListView().setSelectionFromTop(listviewPositionIndex, listviewPositionTop);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }

        loadEndMillis = System.currentTimeMillis();
        long elapsedTime = loadEndMillis - loadStartMillis;
        // Converts the load time to seconds; 1530 ms logs as 1.53.
        double sec = elapsedTime / 1000.0;

        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPostExecute() mEnd01");
        Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "BackgroundTaskLoadPage onPostExecute() LOADING TIME : "+sec);
        try {
            loadingProgress.dismiss();
        } catch (Exception e) {
            Logger.logError (LOG_PREFERENCE_TAG, LOG_TAG, e);
        }
    }

    /**
     * Unregisters the row's alarm, deletes the row, refreshes every widget, and reloads only when
     * flag is "refresh". The alarm code is "1000" followed by the id, parsed as an int, so id 7
     * gives 10007. An id of a million or more makes an 11-digit number beyond the int range, so
     * parseInt throws, the catch shows the error toast, and nothing is deleted.
     */
    private void deleteItem (int id, int position, String flag) {
        try {
            int alarmCode = Integer.parseInt ("1000" + id);
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "deleteItem() - alarmCode (position) : " + alarmCode);
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "deleteItem() - appPosition : " + position);
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "deleteItem() - id (db_ID[appPosition]) : " + db_ID[position]);
            Logger.logInfo (LOG_PREFERENCE_TAG, LOG_TAG, "deleteItem() - dbid (position) : " + id);

            CommonUtils.unregisterAlarm(requireActivity (), alarmCode);

            String sql = "delete from " + TABLE_NAME_MY_DDAY_ITEM + " where _id ="+ id +" ";
            DbManager.getInstance(requireContext()).runRawQuery("DDayFragment", sql);

            CommonUtils.refreshAllWidgets (requireContext());

            if (flag.equals("refresh"))
            {
                Toast.makeText(context, R.string.deleteMsg, Toast.LENGTH_SHORT).show();
                refreshList();
            }
        } catch(Exception e) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Case-insensitive search for the first match in arrayCodes. It returns 0 when nothing
     * matches, so an unknown code uses the first icon and name. arrayCodes must already be loaded
     * by onStart, and a null code throws.
     */
    public int findIconIndex (String code) {
        for(int i=0; i<arrayCodes.length; i++) {
            if (code.compareToIgnoreCase(arrayCodes[i]) == 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * `which` indexes dateFormatCodes, which must be parallel to dateFormatNames. The code is
     * stored in both the field and the preference, the dialog is closed, and the list is reloaded
     * with the new pattern.
     */
    private void onDateFormatSelected (DialogInterface dialog, int which) {
        String dateFormatCode = getResources().getStringArray (R.array.dateFormatCodes)[which];
        SharedPreferences.Editor editor = prefs.edit();
        dateFormat = dateFormatCode;
        editor.putString (PREFERENCE_DATE_FORMAT, dateFormatCode);
        editor.apply();
        
        dialog.dismiss();
        refreshList();
    }

    /**
     * `which` indexes sortTypeCodes, which must be parallel to sortTypeNames and keep S11 first,
     * S12 second and S1 to S10 after them to match showSortDialog. The list is reloaded so the new
     * ORDER BY and comparator take effect.
     */
    private void onSortSelected (DialogInterface dialog, int which) {
        String sortType = getResources().getStringArray (R.array.sortTypeCodes)[which];
        SharedPreferences.Editor editor = prefs.edit();
        sortOrder = sortType;
        editor.putString (PREFERENCE_SORT, sortType);
        editor.apply();
        
        dialog.dismiss();
        refreshList();
    }

}
