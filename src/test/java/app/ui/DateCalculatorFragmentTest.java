/*
 * Drives the date calculator screen through its two date pickers and its calculate button, then
 * reads the result dialog's message line by line. The @Before method opens the screen from the
 * drawer and keeps its root view in screen, which calculate reuses for every pick. Each test
 * checks the header line and the five differences the dialog lists, their sign when the dates are
 * swapped, and the same-day case.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.smartdday.Host;
import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DateCalculatorFragmentTest {

    private MainActivity activity;
    private View screen;

    @Before
    public void openFromTheDrawer() {
        // Resets the shared WorkManager and database singletons and recreates the startup
        // provider; it has to run before the activity is built so that start does not reuse state
        // an earlier test left behind.
        Host.startProviders();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_date_calculator));
        // Idling the main looper commits the fragment transaction, so the content frame holds the
        // calculator by the time findFragmentById runs.
        shadowOf(activity.getMainLooper()).idle();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
    }

    /** Picks the two dates (month 0-based, as the pickers take it), calculates, returns the dialog's lines. */
    private String[] calculate(int y1, int m1, int d1, int y2, int m2, int d2) {
        ((DatePicker) screen.findViewById(R.id.datePicker1)).updateDate(y1, m1, d1);
        ((DatePicker) screen.findViewById(R.id.datePicker2)).updateDate(y2, m2, d2);
        screen.findViewById(R.id.btn_calculateDate).performClick();
        // The click's work that was posted to the main looper runs here, so the dialog exists
        // before getLatestDialog reads it.
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        // Splitting on one or more newlines drops blank lines, so the array has one element per
        // visible line: the header plus five differences.
        return text.split("\n+");
    }

    @Test
    public void fiveLinesForDatesMoreThanAYearApartSignedByOrder() {
        // Worked example: from 2023-01-10 to 2024-03-15 is 365 days to the next January 10, plus
        // 31 for January and 29 for leap February to reach March 10, plus 5, which gives 430. Then
        // 430 = 61·7 + 3, the 65 days after one year are 9w 2d, and January 10 to March 10 is 14
        // months plus 5 days. Swapping the pickers keeps every magnitude and flips D+ to D-.
        assertArrayEquals(new String[]{"01/10/2023 ~ 03/15/2024", "D+430", "D+61w 3d", "D+1y 9w 2d",
                "D+14m 5d", "D+1y 2m 5d"}, calculate(2023, 0, 10, 2024, 2, 15));
        assertArrayEquals(new String[]{"03/15/2024 ~ 01/10/2023", "D-430", "D-61w 3d", "D-1y 9w 2d",
                "D-14m 5d", "D-1y 2m 5d"}, calculate(2024, 2, 15, 2023, 0, 10));
    }

    @Test
    public void equalDatesGiveTodayOnEveryLine() {
        // Using a leap day as both dates checks that a zero difference gives the "D-Day" label on
        // all five lines, not a signed zero.
        String[] lines = calculate(2024, 1, 29, 2024, 1, 29);
        assertEquals("02/29/2024 ~ 02/29/2024", lines[0]);
        assertArrayEquals(new String[]{"D-Day", "D-Day", "D-Day", "D-Day", "D-Day"},
                java.util.Arrays.copyOfRange(lines, 1, 6));
    }
}
