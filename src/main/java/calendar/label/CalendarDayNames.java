package calendar.label;

import java.util.Calendar;
import java.util.Locale;

public class CalendarDayNames implements WeekDayFormatter {

  private final Calendar calendar;

  /**
   * Create a CalendarDayNames using the given calendar
   */
  public CalendarDayNames(Calendar calendar) {
      //noinspection ResourceType
      // makes the calendar compute its fields
  calendar.get(Calendar.DAY_OF_WEEK);
    this.calendar = calendar;
  }

  @Override
  public CharSequence getDayName(int dayOfWeek) {
    // This moves the shared calendar to that weekday, so every call changes the instance passed to
    // the constructor.
    calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
  }
}
