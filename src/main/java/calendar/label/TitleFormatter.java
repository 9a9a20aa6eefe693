package calendar.label;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Interface definition to format titles for the month title bar.
 */
public interface TitleFormatter {
  /**
   * Returns the title text for the month containing the given day.
   */
  CharSequence format(CalendarDay day);
}
