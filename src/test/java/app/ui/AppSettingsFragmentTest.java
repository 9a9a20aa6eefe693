/*
 * Drives the real MainActivity and its navigation drawer. It checks that settings changed on
 * screen reach the D-day list, that the restore-defaults dialog resets them, and that one toolbar
 * item depends on the consent status. Each UI step is followed by idling the main looper so queued
 * work finishes before the assertions. tearDown undoes the RxJava hook and the consent status that
 * one test changes.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.smartdday.Host;
import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;
import com.tordaro.smartdday.activities.RestoreDefaultsDialog;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        // Replacing io with trampoline runs work subscribed on the io scheduler synchronously on
        // the test thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Puts the consent status back to NOT_REQUIRED after the privacy test sets it to REQUIRED.
        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.NOT_REQUIRED);
    }

    private void idle() {
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Selects the drawer item as a tap would and lets the fragment transaction run. It then
     * returns whatever fragment now fills content_frame, cast unchecked to the caller's type.
     */
    private <T> T open(int navId) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(navId));
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks the settings row with this key, as the user taps it. */
    private void tap(AppSettingsFragment settings, String key) {
        // The list only has views for rows on screen, so it is scrolled first to make sure the
        // wanted row exists. Rows are then matched by their displayed title, not by key.
        settings.scrollToPreference(key);
        idle();
        CharSequence title = settings.findPreference(key).getTitle();
        RecyclerView list = settings.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(android.R.id.title);
            if (t != null && title.equals(t.getText())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // No visible row showed the title, so the test fails here instead of clicking nothing.
        throw new AssertionError("no row " + key);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void settingsChangedOnTheScreenChangeTheList() {
        AppSettingsFragment settings = open(R.id.nav_app_settings);
        // The tap flips PREFERENCE_SIMPLE_VIEW from its default true to false, as asserted below.
        tap(settings, "PREFERENCE_SIMPLE_VIEW");
        tap(settings, "PREFERENCE_DATE_FORMAT");
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 3 in the choices stores the value "3".
        choices.performItemClick(null, 3, 3); // yyyy/MM/dd
        idle();
        assertFalse(prefs().getBoolean("PREFERENCE_SIMPLE_VIEW", true));
        assertEquals("3", prefs().getString("PREFERENCE_DATE_FORMAT", "0"));

        open(R.id.nav_dday);
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter builds row 0 directly, without the list being laid out.
        View row = list.getAdapter().getView(0, null, list);
        String today = DateTime.now().toString("yyyy/MM/dd");
        // With yyyy/MM/dd chosen, the first row's subtitle shows today's date twice. With simple
        // view off, list_item_dday_layout01 is expected to be visible.
        assertEquals(today + " (" + today + ")",
                ((TextView) row.findViewById(R.id.list_item_dday_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_dday_layout01).getVisibility());
    }

    @Test
    public void restoreDefaultsOpensFromTheScreenAndResetsTheKeys() {
        // Starts from non-default values so that each reset below can be observed.
        prefs().edit().putBoolean("PREFERENCE_SIMPLE_VIEW", false).putString("PREFERENCE_DATE_FORMAT", "3")
                .putString("PREFERENCE_SORT", "S3").putBoolean("PREFERENCE_AUTO_BACKUP", false).commit();
        AppSettingsFragment settings = open(R.id.nav_app_settings);
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("PREFERENCE_SIMPLE_VIEW")).isChecked());

        tap(settings, "PREFERENCE_RESTORE_DEFAULTS");
        // Under Robolectric the tap only records the start intent, so the dialog activity is built
        // from that intent by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestoreDefaultsDialog.class.getName(), started.getComponent().getClassName());
        // The main activity is paused while the dialog runs, so the resume below goes through a
        // real pause and resume cycle.
        controller.pause();
        RestoreDefaultsDialog dialog = Robolectric.buildActivity(RestoreDefaultsDialog.class, started).setup().get();
        dialog.findViewById(R.id.OkButton).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(prefs().getBoolean("PREFERENCE_SIMPLE_VIEW", false));
        assertEquals("0", prefs().getString("PREFERENCE_DATE_FORMAT", ""));
        assertEquals("S11", prefs().getString("PREFERENCE_SORT", ""));
        assertTrue(prefs().getBoolean("PREFERENCE_AUTO_BACKUP", false));

        controller.resume(); // back on the settings screen, which shows the defaults
        idle();
        assertTrue(((SwitchPreferenceCompat) settings.findPreference("PREFERENCE_SIMPLE_VIEW")).isChecked());
        assertEquals("0", ((ListPreference) settings.findPreference("PREFERENCE_DATE_FORMAT")).getValue());
    }

    @Test
    public void privacyOptionsItemOnlyWhenConsentRequiresIt() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        open(R.id.nav_app_settings);
        // Item 1008 is present from the start, while 1119 appears only once the consent status is
        // REQUIRED.
        assertNotNull(toolbar.getMenu().findItem(1008));
        assertNull(toolbar.getMenu().findItem(1119));

        UserMessagingPlatform.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.REQUIRED);
        // The menu reflects the new status only after invalidateOptionsMenu and an idle looper.
        activity.invalidateOptionsMenu();
        idle();
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(1119));
        // performIdentifierAction returns true only when something handles the item, so this
        // checks the new item actually responds.
        assertTrue(menu.performIdentifierAction(1119, 0));
    }
}
