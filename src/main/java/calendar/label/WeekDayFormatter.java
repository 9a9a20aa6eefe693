package calendar.label;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

/**
 * Interface definition for formatting weekdays
 */
public interface WeekDayFormatter {

  /**
   * Default day names are the calendar's short day names
   */
  WeekDayFormatter DEFAULT = new CalendarDayNames(CalendarUtils.getInstance());

  /**
   * Get the name of a day of the week, given as a {@link java.util.Calendar#DAY_OF_WEEK} value (Sunday == 1)
   *
   * @param dayOfWeek day of week
   * @return day name
   */
  CharSequence getDayName(int dayOfWeek);
}
