/*
 * Exercises the holiday screen and the country list against a local HolidayService that is started
 * for each test and reached through a system property. setUp resets the app's singletons and the
 * cached country list before the service starts, and tearDown stops the service and removes the
 * property. The app fetches on background threads and posts its results to the main looper, so the
 * helpers alternate real sleeps with looper steps until a condition holds. The tests cover listing
 * and the row actions, the country cache and its reload, a server error for an unknown saved
 * country, and the offline dialog.
 */
package app.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.tordaro.smartdday.Host;
import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.AddDDayActivity;
import com.tordaro.smartdday.activities.CalendarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.date.HolidayPrefs;
import holiday.data.CountryRepository;
import holidayservice.HolidayService;

/** The holiday screen and the country list against the holiday stand-in on a free localhost port. */
@RunWith(RobolectricTestRunner.class)
public class HolidayFragmentTest {
    private HolidayService service;
    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        app = RuntimeEnvironment.getApplication();
        CountryRepository.clearCache(app); // the list in memory outlives a test
        // Port 0 lets the system choose a free port, which port() then reports for the URL.
        service = HolidayService.start(0);
        // The property must be set before any activity is built, because start waits for the
        // country list that the app fetches at launch.
        System.setProperty("smartdday.holiday.url", "http://localhost:" + service.port() + "/");
    }

    @After
    public void tearDown() {
        service.stop();
        // Clearing the property keeps later tests from reaching a port that is already stopped.
        System.clearProperty("smartdday.holiday.url");
    }

    /**
     * Polls at most 300 times. Each round sleeps 20 ms of real time for background threads and
     * advances the paused main looper by 20 ms so that posted and delayed tasks run. That is about
     * 6 s in all, after which the final assert fails the test.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app and waits for the country list it fetches. */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting here keeps later spinner checks from seeing an empty country adapter.
        waitUntil(() -> !CountryRepository.getCountries().isEmpty());
        return activity;
    }

    /** Opens the holidays from the drawer. */
    private static MainActivity open(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_holiday));
        // Idling commits the fragment transaction that the drawer selection queued.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Matches on the end of each item's string form, so an item is found by its name or year
     * whatever text comes before it. The first match wins, and no match fails the test with the
     * text it was looking for.
     */
    private static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).endsWith(text)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(text + " not in the spinner");
    }

    @Test
    public void listsTheHolidaysOfTheChosenCountryAndYearAndOpensCalendarAndAdd() throws Exception {
        MainActivity activity = open(start());
        // The year comes from the clock, so the expected first row, year-01-01, moves with the
        // run.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        select(activity.findViewById(R.id.spinnerCountry), "Germany");
        select(activity.findViewById(R.id.spinnerYear), String.valueOf(year));
        RecyclerView list = activity.findViewById(R.id.rvHolidays);
        // A spinner selection reloads asynchronously, so the loop waits for at least two rows and
        // a bound first row showing New Year's date, not just for an adapter to exist.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2
                && list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date))
                .getText().toString().equals(year + "-01-01"));
        // Choosing the country in the spinner also stores its code as the saved selection.
        assertEquals("DE", HolidayPrefs.getSelectedCountry(activity));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Neujahr", ((TextView) row.findViewById(R.id.local_name)).getText().toString());
        assertEquals("New Year's Day", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // The row click starts CalendarActivity with the date in a "selectedDate" extra. Building
        // that activity from the same intent checks that the calendar selects the day;
        // Calendar.JANUARY is zero-based, as CalendarDay.from takes it.
        row.performClick();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(year + "-01-01", calendar.getStringExtra("selectedDate"));
        CalendarActivity calendarScreen = Robolectric.buildActivity(CalendarActivity.class, calendar).setup().get();
        assertEquals(CalendarDay.from(year, Calendar.JANUARY, 1),
                ((MaterialCalendarView) calendarScreen.findViewById(R.id.calendar_view)).getSelectedDate());

        // The row's add button starts AddDDayActivity, whose title field joins the local and
        // English names as local(english).
        row.findViewById(R.id.add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddDDayActivity.class.getName(), add.getComponent().getClassName());
        AddDDayActivity addScreen = Robolectric.buildActivity(AddDDayActivity.class, add).setup().get();
        assertEquals("Neujahr(New Year's Day)",
                ((EditText) addScreen.findViewById(R.id.add_dday_title)).getText().toString());
    }

    @Test
    public void countryListIsFetchedAtStartCachedAndReloadedFromTheServiceAfterClearing() throws Exception {
        MainActivity activity = open(start());
        // countries.json in the app's files directory is the cache written after the first fetch.
        File cache = new File(app.getFilesDir(), "countries.json");
        assertTrue(cache.exists());
        int all = CountryRepository.getCountries().size();
        assertEquals(all, ((Spinner) activity.findViewById(R.id.spinnerCountry)).getCount());

        // a later start reads the cache file (here made stale), not the service
        Files.write(cache.toPath(), "[{\"countryCode\":\"DE\",\"name\":\"Germany\"}]".getBytes(StandardCharsets.UTF_8));
        // A new activity reads the one-entry file instead of fetching, so its spinner holds
        // exactly one country.
        activity = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerCountry)).getCount());

        // reload clears the cache, fetches the list again and rebuilds the screen a second later
        shadowOf(activity).clickMenuItem(R.id.holiday_menu_item_reload);
        // Plain idle runs the posted results without moving the paused clock, so the one-second
        // rebuild is still pending once the list is full again; the idleFor below is what runs it.
        for (int i = 0; i < 300 && CountryRepository.getCountries().size() != all; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle(); // the list arrives through the main looper
        }
        assertEquals(all, CountryRepository.getCountries().size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(all, ((Spinner) activity.findViewById(R.id.spinnerCountry)).getCount());

        // reload, then leave the screen within the second: the rebuild is skipped, the app keeps running
        shadowOf(activity).clickMenuItem(R.id.holiday_menu_item_reload);
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // Leaving before the delay passes makes the pending rebuild find the holiday screen gone.
        // The check is only that the app survives and still shows the calculator.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_date_calculator));
        waitUntil(() -> !CountryRepository.getCountries().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof DateCalculatorFragment);
    }

    @Test
    public void anUnknownSavedCountryShowsTheServersError() throws Exception {
        // the saved country is one the service doesn't know, and no country list is there to replace it
        HolidayPrefs.setSelectedCountry(app, "XX");
        MainActivity activity = start();
        // Clearing after start leaves no country list, so the saved "XX" stays selected and its
        // request gets the service's error.
        CountryRepository.clearCache(activity);
        open(activity);
        TextView empty = activity.findViewById(R.id.emptyView);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.holiday_server_error), empty.getText().toString());
    }

    @Test
    public void offlineTheDialogsButtonOpensTheSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing both the active network info and every network makes the app see no connection,
        // which raises the dialog when the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button replaces the content with the settings screen, tagged with its class
        // name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof AppSettingsFragment);
        assertEquals("AppSettingsFragment", shown.getTag());

        // back returns to the list, which needs the tag
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back from settings lands on the list tagged "DDayFragment" rather than finishing the
        // activity.
        assertEquals("DDayFragment",
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getTag());
        assertFalse(activity.isFinishing());
    }
}
