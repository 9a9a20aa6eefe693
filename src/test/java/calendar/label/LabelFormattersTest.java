/*
 * Checks the calendar label formatters on 5 March 2024: an array-based and a full month title, the
 * plain day number, and week-day names looked up by Calendar constant.
 */
package calendar.label;

import static org.junit.Assert.assertEquals;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LabelFormattersTest {

    @Test
    public void titlesDaysAndDayNames() {
        CalendarDay day = CalendarDay.from(2024, Calendar.MARCH, 5);
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Calendar.MARCH is 2, so the array formatter picks months[2], "Mar", and appends the
        // year.
        assertEquals("Mar 2024", new ArrayTitleFormatter(months).format(day).toString());
        assertEquals("March 2024", new MonthTitleFormatter().format(day).toString());
        assertEquals("5", DayFormatter.DEFAULT_FORMATTER.format(day));
        assertEquals("Mon", WeekDayFormatter.DEFAULT.getDayName(Calendar.MONDAY).toString());
        String[] names = {"s", "m", "t", "w", "th", "f", "sa"};
        // The names are looked up by Calendar constant: SUNDAY (1) gives element 0 and SATURDAY
        // (7) gives element 6.
        assertEquals("s", new ArrayDayNames(names).getDayName(Calendar.SUNDAY));
        assertEquals("sa", new ArrayDayNames(names).getDayName(Calendar.SATURDAY));
    }
}
