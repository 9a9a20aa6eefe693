/*
 * Shows a month calendar focused on a date passed in the "selectedDate" extra as "year-month-day"
 * text and highlights that day. onCreate reads the extra and either shows a no-selection message
 * or calls setCalendarToDate, which parses the text, selects and scrolls to the day, and passes it
 * to decorateDate for coloring.
 */
package com.tordaro.smartdday.activities;

import app.date.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.models.CalendarDecorator;

import java.util.Calendar;

public class CalendarActivity extends AppCompatActivity{

    private MaterialCalendarView calendarView;
    private TextView infoText;
    private String selectedDate; // 선택된 날짜를 저장할 변수

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        calendarView = findViewById(R.id.calendar_view);
        infoText = findViewById(R.id.info_text);

        // Intent에서 선택된 날짜를 받아옴
        Intent intent = getIntent();
        selectedDate = intent.getStringExtra("selectedDate");
        Logger.logInfo("CalendarActivity", "DDAY", "onCreate() - selectedDate : " + selectedDate);

        // A missing or empty extra only sets the message and leaves the calendar at its default
        // view.
        if (selectedDate != null && !selectedDate.isEmpty()) {
            infoText.setText("Selected Date: " + selectedDate);
            setCalendarToDate(selectedDate); // 선택된 날짜로 보여주기
        } else {
            infoText.setText("No holiday selected.");
        }
    }

    private void decorateDate(CalendarDay date) {
        // Calendar.set here is 0-based in month, so a CalendarDay built from "2024-03-15" carries
        // month 2, which Calendar reads as March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth(), date.getDay());  // Set the calendar to the selected date
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);  // 1=SUNDAY => 7=SATURDAY

        // Every selected date gets the primary-color decorator with the value 4.
        calendarView.addDecorator(
                new CalendarDecorator(this, date, ContextCompat.getColor(this, R.color.colorPrimary), 4)
        );

        // Weekend days get a second decorator in the sunDay color on top of the primary one, so
        // two decorators apply to the same date.
        if(dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
            calendarView.addDecorator(
                    new CalendarDecorator(this, date, ContextCompat.getColor(this, R.color.sunDay), 4)
            );
        }
    }

    private void setCalendarToDate(String selectedDate) {
        Logger.logInfo("CalendarActivity", "DDAY", "setCalendarToDate() - date : " + selectedDate);
        // Text that does not split into exactly three parts is ignored, leaving the calendar
        // unchanged; a non-numeric part makes Integer.parseInt throw, and nothing here catches it.
        String[] parts = selectedDate.split("-");
        if (parts.length == 3) {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]) - 1; // Month is 0-based in Calendar
            int day = Integer.parseInt(parts[2]);
            Logger.logInfo("CalendarActivity", "DDAY", "setCalendarToDate() - year : " + year);
            Logger.logInfo("CalendarActivity", "DDAY", "setCalendarToDate() - month : " + month);
            Logger.logInfo("CalendarActivity", "DDAY", "setCalendarToDate() - day : " + day);

            // Set selected and current date
            CalendarDay calendarDay = CalendarDay.from(year, month, day);
            // Setting the current date as well moves the displayed month to the selected day, not
            // just the selection.
            calendarView.setSelectedDate(calendarDay);
            calendarView.setCurrentDate(calendarDay);

            // Decorate the date if needed
            decorateDate(calendarDay);

        }
    }
}
