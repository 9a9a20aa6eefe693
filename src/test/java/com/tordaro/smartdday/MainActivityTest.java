/*
 * Checks MainActivity's drawer navigation, the scheduling of its unique work, and its back
 * handling. Each test first resets singletons through Host.startProviders. content idles the main
 * looper so that pending fragment transactions commit before the content frame is read.
 */
package com.tordaro.smartdday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.ui.AppSettingsFragment;
import app.ui.BackupFragment;
import app.ui.DDayFragment;
import app.ui.DateCalculatorFragment;
import app.ui.HolidayFragment;
import app.ui.ProgramInfoFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startWorkManager() {
        Host.startProviders();
    }

    private static Fragment content(MainActivity activity) {
        shadowOf(activity.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void startsWithTheListAndEachDrawerItemOpensItsScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(content(activity) instanceof DDayFragment);

        // the worker is scheduled at the first start
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("DDAY_WORKER").get();
        assertEquals(1, work.size());

        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // ids and screens are parallel arrays. The list screen comes last, so the loop also checks
        // that the drawer returns to it.
        int[] ids = {R.id.nav_holiday, R.id.nav_date_calculator, R.id.nav_backup, R.id.nav_program_info,
                R.id.nav_app_settings, R.id.nav_dday};
        Class<?>[] screens = {HolidayFragment.class, DateCalculatorFragment.class, BackupFragment.class,
                ProgramInfoFragment.class, AppSettingsFragment.class, DDayFragment.class};
        for (int i = 0; i < ids.length; i++) {
            MenuItem item = nav.getMenu().findItem(ids[i]);
            activity.onNavigationItemSelected(item);
            assertEquals(screens[i], content(activity).getClass());
        }
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheListThenQuits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_backup));
        drawer.openDrawer(GravityCompat.START, false);
        // A one-element array lets the anonymous listener write the state. The listener is added
        // after the drawer opened without animation, so it records only what back triggers.
        int[] state = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });

        // the first back starts closing the drawer and stays on the screen
        activity.getOnBackPressedDispatcher().onBackPressed();
        // STATE_SETTLING shows that the first back began closing the drawer instead of navigating.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        assertTrue(content(activity) instanceof BackupFragment);
        drawer.closeDrawer(GravityCompat.START, false); // the close animation has ended

        activity.getOnBackPressedDispatcher().onBackPressed();
        // From another screen, back returns to the list without finishing; only a back on the list
        // finishes the activity.
        assertTrue(content(activity) instanceof DDayFragment);
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
