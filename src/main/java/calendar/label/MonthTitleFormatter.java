/*
 * Makes a month title: the standalone month name ("LLLL") followed by the four-digit year. The
 * default locale is taken at construction and is not looked up again on each format call.
 */
package calendar.label;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MonthTitleFormatter implements TitleFormatter {

  private final DateFormat monthFormat;

  /**
   * Create a new Month title formatter
   */
  public MonthTitleFormatter() {
    //noinspection SpellCheckingInspection
    this.monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
  }

  @Override
  public CharSequence format(CalendarDay day) {
    return monthFormat.format(day.getDate());
  }
}
