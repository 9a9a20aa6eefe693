/*
 * Highlights one calendar day in a MaterialCalendarView: shouldDecorate matches only the day given
 * at construction, and decorate then gives that day a filled, rounded background with an outline.
 */
package com.tordaro.smartdday.models;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.tordaro.smartdday.R;

public class CalendarDecorator implements DayViewDecorator {
    private final CalendarDay date;
    private final int color;
    private final int strokeWidth;
    private final Context context;

    public CalendarDecorator(Context context, CalendarDay date, int color, int strokeWidth) {
        this.context = context;
        this.date = date;
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matching uses CalendarDay.equals, so only the exact day stored in the constructor is
        // decorated.
        return day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // setCornerRadius takes raw pixels, not dp, so the corner looks smaller on denser screens.
        background.setCornerRadius(8);
        // The outline width comes from the caller, but its color is always the calendar_background
        // resource, whatever fill color was passed in.
        background.setStroke(strokeWidth, ContextCompat.getColor(context, R.color.calendar_background));

        view.setBackgroundDrawable(background);
    }
}
