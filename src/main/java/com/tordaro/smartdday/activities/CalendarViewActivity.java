/*
 * Shows a date picker centered on a date passed as epoch milliseconds in the "SELECT_DATE_MILLIS"
 * extra, allowing dates two years before and after it with that date selected. The close button
 * finishes the screen; any failure while reading the extra or building the picker is logged rather
 * than thrown.
 */
package com.tordaro.smartdday.activities;

import app.date.Logger;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaro.smartdday.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;

import org.joda.time.DateTime;

public class CalendarViewActivity extends AppCompatActivity implements View.OnClickListener {
    TextView closeButton;
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnClose) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("CalendarViewActivity", "DDAY", "onCreate()");
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calendar_view);

        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        // The current-time default is replaced by the extra's value; when the extra is absent
        // getLongExtra returns 0, not the current time.
        long selectedDateMillis = new DateTime().getMillis();
        try {
            selectedDateMillis = getIntent().getLongExtra("SELECT_DATE_MILLIS", 0);
            Logger.logInfo("CalendarViewActivity", "DDAY", "INTENT onCreate() selectedDateMillis : " + selectedDateMillis);
        } catch (Exception e) {
            Logger.logError("CalendarViewActivity", "DDAY", e);
        }

        try {
            DateTime selectedDateTime = new DateTime(selectedDateMillis);
            // withYear keeps month and day, so a date in 2024 yields a range from the same day in
            // 2022 to the same day in 2026.
            DateTime two_year_minusDateTime = selectedDateTime.withYear(selectedDateTime.getYear() - 2);
            DateTime two_year_plusDateTime = selectedDateTime.withYear(selectedDateTime.getYear() + 2);
            Date selDate = selectedDateTime.toDate();
            Date prevDate = two_year_minusDateTime.toDate();
            Date nextDate = two_year_plusDateTime.toDate();
            Logger.logInfo("CalendarViewActivity", "DDAY", "INTENT onCreate() selDate : " + selDate);
            Logger.logInfo("CalendarViewActivity", "DDAY", "INTENT onCreate() pervDate : " + prevDate);
            Logger.logInfo("CalendarViewActivity", "DDAY", "INTENT onCreate() nextDate : " + nextDate);

            CalendarPickerView calendar_datepicker = findViewById(R.id.calendar_datepicker);
            // The picker is limited to the two-year window each side, with the passed date
            // preselected; if it lies outside the window the call throws and is logged below.
            calendar_datepicker.init(prevDate, nextDate).withSelectedDate(selDate);

        } catch (Exception e) {
            Logger.logError("CalendarViewActivity", "DDAY", e);
        }
    }

    @Override
    protected void onResume() {
        Logger.logInfo("CalendarViewActivity", "DDAY", "onResume()");
        super.onResume();
    }
}
