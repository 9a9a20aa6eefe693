/*
 * This fragment is a date-difference calculator that also hosts an ad banner. The user picks a
 * start and an end date in two DatePickers. The calculate button turns each date into a
 * slash-separated string, parses it with DateUtils, asks DateUtils for five DdayEntry results, and
 * shows their titles in an HTML dialog. The today button resets both pickers and clears the result
 * text. onViewCreated wires the views, adds a share menu, starts ad SDK setup on its own thread
 * and posts the consent check to the container. The adView field holds the latest banner, and the
 * pause, resume and destroy callbacks act on it.
 */
package app.ui;

import app.date.AppLinks;
import app.date.CommonUtils;
import app.date.ConsentManager;
import app.date.DateUtils;
import app.date.Logger;
import app.date.StorageDirs;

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
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

import dday.model.DdayEntry;

import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * A single onClick serves both buttons; it tells them apart by view id.
 */
public class DateCalculatorFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "DateCalculatorFragment";

    /**
     * The view fields below are null until onViewCreated assigns them.
     */
    Button calculateButton;
    Button todayButton;

    TextView resultView;
    DatePicker startPicker;
    DatePicker endPicker;

    /* AdMob */
    private AdView adView;
    /**
     * computeAdSize reads this container's width, and loadBanner puts the AdView inside it.
     */
    private FrameLayout adContainer;
    /**
     * Obtained in onCreate, then read again in checkConsentAndLoadAd to decide whether a banner
     * loads.
     */
    ConsentManager consentManager;
    /* AdMob */



    //SUPPORT: Fragment Start ##########################################################################

    //Creates a simple dialog with a message.
    private void showDialog(String message) {
        // requireContext throws if the fragment is detached. The message is parsed as legacy-mode
        // HTML, so the bold and font tags built in onClick are rendered. A null button listener
        // just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        builder.setPositiveButton("ok", null);

        builder.show();
    }

    @NonNull
    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // This width is 0 until the container has been laid out.
        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // The adaptive size API takes the width in dp, so pixels are divided by density. For
        // example, 1080 px at density 2.75 gives 392.7, which the cast truncates to 392.
        int adWidth = (int) (adWidthPixels / density);


        // The SDK picks the banner height for this width and the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth);
    }

    // 광고 SDK 초기화 후 어댑터 상태를 로그로 남김
    private void initAds() {
        // The status callback logs each adapter. Each entry has its own try, so an exception for
        // one adapter is logged and the loop goes on to the next.
        MobileAds.initialize(requireContext(), initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                try {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Logger.logInfo(TAG, "DDAY", String.format(
                            Locale.ENGLISH,
                            "onCreate() ads Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                catch(Exception e) {
                    Logger.logError(TAG, "DDAY",e);
                }
            }
        });
    }

    // 광고 요청이 허용되면 배너를 로드
    private void checkConsentAndLoadAd() {
        // The container is made visible even when ads may not be requested. In that case it stays
        // empty, and adView stays null, so the lifecycle null checks skip it.
        adContainer.setVisibility(View.VISIBLE);

        try {
            Logger.logInfo(TAG, "DDAY", "onCreate() run() UMP SDK:isGDPR()->" + consentManager.isGdprApplies(requireContext()));
            Logger.logInfo(TAG, "DDAY", "onCreate() run() UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
            Logger.logInfo(TAG, "DDAY", "onCreate() run() UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
            // A banner is built and loaded only when the consent manager allows ad requests at
            // this moment.
            if (consentManager.canRequestAds()) {
                loadBanner();
            }
        }
        catch(Exception e) {
            Logger.logError(TAG, "DDAY",e);
        }

    }

    //배너광고 호출
    private void loadBanner() {
		try {
			Logger.logInfo(TAG, "DDAY", "ads loadBanner() 호출됨");
		
			// Each call builds a new AdView and clears the container, so only one banner is shown.
			// The one it replaces is destroyed; the field keeps the latest for pause, resume and destroy.
			if (adView != null) adView.destroy();
			adView = new AdView(requireContext());
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adContainer.removeAllViews();
			adContainer.addView(adView);

			//배너 광고 이벤트 리스너---------------------------------------------------------------------------------
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClicked() {
					Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdClicked()");
				}

				@Override
				public void onAdClosed() {
					Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdClosed()");
				}

				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:" + adError);
				}

				@Override
				public void onAdImpression() {
					Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdImpression()");
				}

				@Override
				public void onAdLoaded() {
					Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdLoaded() : 광고로드됨");
				}

				@Override
				public void onAdOpened() {
					Logger.logInfo(TAG, "DDAY", "ads loadBanner() - onAdOpened()");
				}
			});

			// The size is computed after the AdView is added, so it uses the container width at
			// this point, or the screen width if that is still 0.
			AdSize adSize = computeAdSize();

			// The size and ad unit id are set before loadAd, which the AdView needs before it can
			// make a request.
			adView.setAdSize(adSize);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		catch(Exception e) {
		}
	}

    private void addMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                //앱 공유하기 메뉴
                menu.clear();
                // Item id 1008 is the value onMenuItemSelected checks. clear() first removes any
                // items already in the menu.
                menu.add(0, 1008, 0, CommonUtils.capitalize(getString(R.string.calendar_share_app)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // It returns true only for its own item, so other menu items stay with the other
                // handlers.
                if (menuItem.getItemId() == 1008) {
                    AppLinks.shareApp(getActivity());
                    return true;
                }

                return false;
            }
        };

        // Binding the provider to the view lifecycle at RESUMED removes it when the view is
        // destroyed. This keeps a recreated view from adding a second copy.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * The month parameter is zero-based, as DatePicker reports it, so it is incremented. Month and
     * day are zero-padded and the year is not. For example, (2024, 0, 5) gives "2024/01/05", which
     * onClick passes to DateUtils.parseDate.
     */
    public String formatDate(int year, int month, int day) {
        String date = String.valueOf(year);
        month++;

        if (month < 10) {
            date += "/" + "0" + month;
        } else {
            date += "/" + month;
        }

        if (day < 10) {
            date += "/" + "0" + day;
        } else {
            date += "/" + day;
        }

        return date;
    }

    /**
     * If this is called before onViewCreated assigns resultView, the exception is logged instead
     * of thrown.
     */
    public void setResultText(String text) {
        try {
            resultView.setText(text);
        }
        catch(Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }
    }
    //SUPPORT: Fragment End ############################################################################

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_todayDate) {
            DateTime dateTime = DateTime.now();
            // Joda months run from 1 to 12 and DatePicker months from 0 to 11, so March (3)
            // becomes 2.
            startPicker.updateDate(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
            endPicker.updateDate(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());

            // Only this path writes resultView. The calculate path shows its result in a dialog
            // instead.
            setResultText("");
            return;
        }

        if (id == R.id.btn_calculateDate){
            // Neither the order of the pickers nor their dates is checked. Both values go through
            // formatDate and parseDate, and the two DateTimes reach DateUtils in picker order.
            String first = formatDate(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth());
            DateTime firstTime = DateUtils.parseDate(requireContext(), first);
            // The displayed dates use the pattern DateUtils returns for this context, not the
            // slash form used for parsing.
            String firstFormat = firstTime.toString(DateUtils.getDatePattern(requireContext()));

            String next = formatDate(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
            DateTime nextTime = DateUtils.parseDate(requireContext(), next);
            String nextFormat = nextTime.toString(DateUtils.getDatePattern(requireContext()));

            // The five calls differ only in their last code argument. Only the title of each
            // returned entry is used.
            DdayEntry ddayEntry = DateUtils.calculateDDayFromDateTimes(requireContext(), "1000", firstTime, nextTime, "D");
            DdayEntry ddayEntry1 = DateUtils.calculateDDayFromDateTimes(requireContext(), "1000", firstTime, nextTime, "OW");
            DdayEntry ddayEntry2 = DateUtils.calculateDDayFromDateTimes(requireContext(), "1000", firstTime, nextTime, "W");
            DdayEntry ddayEntry3 = DateUtils.calculateDDayFromDateTimes(requireContext(), "1000", firstTime, nextTime, "OM");
            DdayEntry ddayEntry4 = DateUtils.calculateDDayFromDateTimes(requireContext(), "1000", firstTime, nextTime, "M");
            // The date range is shown in bold. Each title follows in its own colour, separated by
            // two line breaks. showDialog renders this as HTML.
            String text = "<b>" + firstFormat + " ~ " + nextFormat + "</b>";
            text += "<br><br>" + "<font color='#673AB7'>" + ddayEntry.getTitle() + "</font>";
            text += "<br><br>" + "<font color='#3F51B5'>" + ddayEntry1.getTitle() + "</font>";
            text += "<br><br>" + "<font color='#9C27B0'>" + ddayEntry2.getTitle() + "</font>";
            text += "<br><br>" + "<font color='#E91E63'>" + ddayEntry3.getTitle() + "</font>";
            text += "<br><br>" + "<font color='#FF9800'>" + ddayEntry4.getTitle() + "</font>";

            showDialog(text);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, "DDAY", "onCreate()");
        super.onCreate(savedInstanceState);

        // Here the consent state is only logged. The decision to load a banner is made later, once
        // the container has been posted to.
        consentManager = ConsentManager.getInstance(requireContext());
        Logger.logInfo(TAG, "DDAY", "onCreate() ADS UMP SDK:isGDPR()->" + consentManager.isGdprApplies(requireContext()));
        Logger.logInfo(TAG, "DDAY", "onCreate() ADS UMP SDK:canRequestAds()->" + consentManager.canRequestAds());
        Logger.logInfo(TAG, "DDAY", "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + consentManager.isPrivacyOptionsRequired());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(TAG, "DDAY", "onCreateView()");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_datecalculator, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "DDAY", "onDestroy()");
        try {
            // This releases the latest banner. Any exception from destroy is ignored so
            // super.onDestroy still runs.
            if (adView != null) adView.destroy();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.logInfo(TAG, "DDAY", "onDestroyView()");

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(getClass().getSimpleName(), "onDetach()");

        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.logInfo(TAG, "DDAY", "onPause()");
        try {
            // The banner pauses together with the fragment. An exception here is ignored so
            // super.onPause still runs.
            if (adView != null) adView.pause();
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logInfo(TAG, "DDAY", "onResume()");

        super.onResume();
        // This assumes the host is MainActivity. With any other host, the cast fails and the
        // exception is logged.
        try {
            ((MainActivity)requireContext()).selectTitleAt(5);
            ((MainActivity)requireContext()).checkNavigationItem(2);
        }
        catch(Exception e) {
            Logger.logError(TAG, "DDAY",e);
        }

        try {
            // The banner resumes after super.onResume. It is skipped if no banner was ever loaded.
            if (adView != null) adView.resume();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(getClass().getSimpleName(), "onSaveInstanceState()");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.logInfo(TAG, "DDAY", "onStart()");

        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.logInfo(TAG, "DDAY", "onStop()");

        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.logInfo(TAG, "DDAY", "onViewCreated()");

        super.onViewCreated(view, savedInstanceState);

        addMenu();

        // requireView works here because onCreateView has already returned the inflated layout.
        calculateButton = requireView().findViewById(R.id.btn_calculateDate);
        todayButton = requireView().findViewById(R.id.btn_todayDate);

        calculateButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);

        resultView = requireView().findViewById(R.id.textResult);
        startPicker = requireView().findViewById(R.id.datePicker1);
        endPicker = requireView().findViewById(R.id.datePicker2);

        // Each picker is re-initialised with its own current date and a listener that does
        // nothing. Changing a date has no effect until calculate is pressed.
        startPicker.init(startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                (picker, year, month, dayOfMonth) -> {
                });

        endPicker.init(endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth(),
                (picker, year, month, dayOfMonth) -> {
                });

        // SDK initialisation runs on a separate thread. Loading the banner does not wait for its
        // completion callback.
        new Thread(this::initAds).start();

        // Set your test devices.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().setTestDeviceIds(StorageDirs.debugDeviceHash).build());

        // Must be assigned before the post below; computeAdSize and loadBanner both read this
        // field.
        adContainer = requireView().findViewById(R.id.adContainer);

        // 레이아웃이 완료된 후 광고 로드
        adContainer.post(this::checkConsentAndLoadAd);
    }
}
