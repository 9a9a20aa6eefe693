/*
 * Drives DateUtils's five counting rules through one table, so each case is a single assertion on
 * the string s builds. The date format preference is set to "3" first so target dates print as
 * yyyy/MM/dd. Passing "now" explicitly keeps the first test independent of the real clock. The
 * second test instead moves the Robolectric clock and the default locale, and restores the locale
 * in finally.
 */
package app.date;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import java.util.Locale;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dday.model.DdayEntry;

/** J27: the D-count of each type, as "title kind target". Stored dates are yyyy/MM/dd; "now" is midnight. */
@RunWith(RobolectricTestRunner.class)
public class DCountTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String s(DdayEntry e) {
        // Joins the entry's title (the D-count text), its date (the signed day number) and its
        // target date, for example "D-5 -5 2024/05/20".
        return e.getTitle() + " " + e.getDate() + " " + e.getDateTime().toString("yyyy/MM/dd");
    }

    /**
     * Gives the DateUtils methods, which share one signature, a common type so they can sit in one
     * array indexed by type number.
     */
    private interface Rule {
        DdayEntry count(Context c, String db, String now, String mode);
    }

    /** DateUtils's rule of each type: 0 one-off, 1 yearly, 2 monthly, 3 weekly, 4 lunar yearly. */
    private static final Rule[] RULES = {DateUtils::getDiffOfDateforDDay, DateUtils::getDiffOfDateforYearly,
            DateUtils::getDiffOfDateforMonthly, DateUtils::getDiffOfDateforWeekly, DateUtils::getDiffOfDateforYearlyLunar};

    private String count(int type, String db, String now, String mode) {
        return s(RULES[type].count(ctx, db, now + " 00:00:00", mode));
    }

    private void yyyyMMdd() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PREFERENCE_DATE_FORMAT", "3").commit();
    }

    /** With a fixed "now", Wednesday 2024/05/15, passed in as DateUtils allows. */
    @Test
    public void eachTypeCountsPastTodayAndFutureOccurrences() {
        yyyyMMdd();
        String now = "2024/05/15";
        assertEquals("D-5 -5 2024/05/20", count(0, "2024/05/20", now, "D"));
        assertEquals("D-Day +0 2024/05/15", count(0, "2024/05/15", now, "D"));
        // 365 days to 2024/01/01 plus 35 to 2024/02/05 make 400. Mode W shows that as 1 year, 5
        // weeks and 0 days; mode OM as 13 months (to 2024/02/01) and 4 days.
        String from = "2023/01/01", to = "2024/02/05"; // 400 days, in two display forms
        assertEquals("D+1y 5w 0d +400 2023/01/01", count(0, from, to, "W"));
        assertEquals("D+13m 4d +400 2023/01/01", count(0, from, to, "OM"));
        // yearly: this year's date ahead, today, passed
        assertEquals("D-5 -5 2024/05/20", count(1, "2000/05/20", now, "D"));
        assertEquals("D-Day +0 2024/05/15", count(1, "2000/05/15", now, "D"));
        // 2024/05/10 has passed, so the next date is 2025/05/10. One year ahead is 365 days (no 29
        // February in between), and 365 less 5 gives 360.
        assertEquals("D-360 -360 2025/05/10", count(1, "2000/05/10", now, "D"));
        // monthly
        assertEquals("D-5 -5 2024/05/20", count(2, "2024/01/20", now, "D"));
        assertEquals("D-Day +0 2024/05/15", count(2, "2024/01/15", now, "D"));
        // 16 days remain in May after the 15th, plus 10 days into June, giving 26.
        assertEquals("D-26 -26 2024/06/10", count(2, "2024/01/10", now, "D"));
        // weekly: a Wednesday, a Monday
        assertEquals("D-Day -0 2024/05/15", count(3, "2024/05/01", now, "D"));
        assertEquals("D-5 -5 2024/05/20", count(3, "2024/05/06", now, "D"));
        // lunar yearly: lunar 1/1 is solar 1990/01/27, 2024/02/10 and 2025/01/29
        String lunar = "1990/01/01";
        assertEquals("D-14 -14 2024/02/10", count(4, lunar, "2024/01/27", "D"));
        assertEquals("D-Day +0 2024/02/10", count(4, lunar, "2024/02/10", "D"));
        // 18 days to the end of February 2024, plus 306 for March to December, plus 29 into
        // January, give 353.
        assertEquals("D-353 -353 2025/01/29", count(4, lunar, "2024/02/11", "D"));
        // a "now" with a time of day counts from its date: tomorrow is D-1, today's weekday is today
        String day = now + " 10:00:00";
        assertEquals("D-1 -1 2024/05/16", s(DateUtils.getDiffOfDateforDDay(ctx, "2024/05/16", day, "D")));
        assertEquals("D-Day -0 2024/05/15", s(DateUtils.getDiffOfDateforWeekly(ctx, "2024/05/01", day, "D")));
    }

    @Test
    public void lunarDatesConvertTheSameWhileTodayIsInALeapMonthOrDigitsAreLocal() {
        yyyyMMdd();
        // 2025/08/01 lies in the leap sixth month of lunar 2025; ICU reads "now" from this clock
        SystemClock.setCurrentTimeMillis(new LocalDate(2025, 8, 1).toDate().getTime());
        // Lunar 2025/03/01 must still map to solar 2025/03/29 while today lies in a leap month.
        assertEquals("2025/03/29", DateUtils.parseCalendarDate(ctx, "20250301"));
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG")); // a device whose default locale writes Arabic-Indic digits
        try {
            // The expected text uses ASCII digits, so the result must not follow the default
            // locale's digits.
            assertEquals("2025/06/25", DateUtils.parseCalendarDate(ctx, "20250601"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
