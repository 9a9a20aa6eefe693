/*
 * Opens the program info screen from the drawer and checks the version it shows, the ad banner in
 * its container, and the intents its links and the share action start. The version name is written
 * into Robolectric's package manager after the activity is built but before the fragment is
 * opened, so the screen shows the value that was set. Each started intent is taken with
 * getNextStartedActivity, which removes it from the queue, so every check has to follow its own
 * click.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.tordaro.smartdday.Host;
import com.tordaro.smartdday.MainActivity;
import com.tordaro.smartdday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProgramInfoFragmentTest {

    @Test
    public void showsThePackagesVersionAndItsLinksOpenTheirIntents() {
        Host.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This write has to happen before the drawer opens the screen, since the fragment reads
        // versionName when it builds its view.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionName = "2.7.1";
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_program_info));
        shadowOf(activity.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
        assertEquals("2.7.1", ((TextView) screen.findViewById(R.id.version_name)).getText().toString());
        // consent allows ads (stand-in), so a banner is requested into the screen's ad container
        assertTrue(((ViewGroup) screen.findViewById(R.id.adViewContainerWrapperId)).getChildAt(0) instanceof AdView);

        // The shadow records every started intent in order, and each getNextStartedActivity call
        // returns and removes the oldest one.
        ShadowActivity shadow = shadowOf(activity);
        screen.findViewById(R.id.update_link).performClick();
        Intent update = shadow.getNextStartedActivity();
        // The update link starts ACTION_VIEW with a store URI built from the app's package name.
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=com.tordaro.smartdday", update.getDataString());

        screen.findViewById(R.id.privacy_policy_link).performClick();
        // Each of the three links carries its string resource URL as the intent data, checked by
        // string equality.
        assertEquals(activity.getString(R.string.privacy_policy_url), shadow.getNextStartedActivity().getDataString());
        screen.findViewById(R.id.app_permissions_link).performClick();
        assertEquals(activity.getString(R.string.app_permissions_url), shadow.getNextStartedActivity().getDataString());
        screen.findViewById(R.id.twitter_link).performClick();
        assertEquals(activity.getString(R.string.twitter_url), shadow.getNextStartedActivity().getDataString());

        screen.findViewById(R.id.email).performClick();
        Intent mail = shadow.getNextStartedActivity();
        // The email row sends ACTION_SEND with the developer address as a one-element array and
        // the subject resource.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.developer_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.about_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1008, 0); // share
        // Share goes through a chooser, and the intent that actually carries the text sits in the
        // chooser's EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.tordaro.smartdday"));
    }
}
