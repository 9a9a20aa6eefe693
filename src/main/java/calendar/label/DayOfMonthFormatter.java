/*
 * Formats a calendar day as its day-of-month number with no padding, so the fifth becomes "5". The
 * default locale is read once, at construction, so later locale changes don't affect an existing
 * formatter.
 */
package calendar.label;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DayOfMonthFormatter implements DayFormatter {

  private final DateFormat dayFormat;

  /**
   * Create a new day formatter
   */
  public DayOfMonthFormatter() {
    this.dayFormat = new SimpleDateFormat("d", Locale.getDefault());
  }

  @Override
  public String format(CalendarDay day) {
    return dayFormat.format(day.getDate());
  }
}
