package calendar.label;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Interface definition for formatting dates within the calendar
 */
public interface DayFormatter {

  /**
   * Default formatter is just day of month
   */
  DayFormatter DEFAULT_FORMATTER = new DayOfMonthFormatter();

  /**
   * Format the given day for the calendar
   *
   * @param day the day
   * @return formatted day
   */
  String format(CalendarDay day);
}
