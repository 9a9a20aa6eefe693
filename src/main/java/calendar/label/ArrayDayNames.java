package calendar.label;

/**
 * {@link WeekDayFormatter} implementation based on an array like
 * {@code new String[]{"s", "m", "t", "w", "t", "f", "s"}}
 */
public class ArrayDayNames implements WeekDayFormatter {

  private final CharSequence[] dayNames;

  /**
   * Create a day name formatter using the specified day names. The array starts with Sunday
   *
   * @param dayNames an array of day names
   */
  public ArrayDayNames(CharSequence[] dayNames) {
    if (dayNames == null) {
      throw new IllegalArgumentException("Cannot be null");
    }
    if (dayNames.length != 7) {
      throw new IllegalArgumentException("Array must contain exactly 7 elements");
    }
    this.dayNames = dayNames;
  }

  @Override
  public CharSequence getDayName(int dayOfWeek) {
      // dayOfWeek is a Calendar.DAY_OF_WEEK value, so Sunday (1) reads index 0. Values outside 1
      // to 7 throw ArrayIndexOutOfBoundsException.
      return dayNames[dayOfWeek - 1];
  }
}
