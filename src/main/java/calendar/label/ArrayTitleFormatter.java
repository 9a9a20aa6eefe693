package calendar.label;

import android.text.SpannableStringBuilder;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Simple {@link TitleFormatter} implementation based on an array of chars or Strings.
 */
public class ArrayTitleFormatter implements TitleFormatter {

  private final CharSequence[] labels;

  /**
   * Create a new formatter based on an array. The array must have at least 12 elements
   *
   * @param labels title labels array
   */
  public ArrayTitleFormatter(CharSequence[] labels) {
    if (labels == null) {
      throw new IllegalArgumentException("Label array cannot be null");
    }
    // Only a lower bound is checked, so longer arrays are accepted and their extra entries stay
    // unused.
    if (labels.length < 12) {
      throw new IllegalArgumentException("Label array is too short");
    }
    this.labels = labels;
  }

  @Override
  public CharSequence format(CalendarDay day) {
      // The month value indexes labels directly, with no range check. The year follows after one
      // space.
      return new SpannableStringBuilder()
              .append(labels[day.getMonth()])
              .append(" ")
              .append(String.valueOf(day.getYear()));
  }
}
