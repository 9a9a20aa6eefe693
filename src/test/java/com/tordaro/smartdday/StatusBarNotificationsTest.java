/*
 * Seeds three D-day rows into the database, then starts the app with the status-bar integration
 * and notification preferences switched on, and checks what it posts: a notification channel,
 * notification 1, and notification 3, whose custom view previews the rows with their titles,
 * colours and icons. The settings screen then turns both preferences off, and both notifications
 * must be gone.
 */
package com.tordaro.smartdday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import app.date.CommonUtils;
import app.dday.DbManager;
import app.ui.AppSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class StatusBarNotificationsTest {

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
    }

    /**
     * Drawables can't be compared directly, so both are converted through
     * CommonUtils.drawableToBitmap and their middle pixel is compared; integer division picks it,
     * e.g. a 48-pixel width gives column 24.
     */
    private static int centre(Drawable d) {
        Bitmap b = CommonUtils.drawableToBitmap(d);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void startShowsTheShortcutAndThePreviewAndTheSettingsTakeThemAway() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREFERENCE_APP_FIRST_RUN", false) // no sample rows
                .putLong("PREFERENCE_DDAY_WORK_RUN_DATE", System.currentTimeMillis()) // no worker run beside
                .putString("PREFERENCE_STATUSBAR_INTEGRATION", "2")
                .putBoolean("PREFERENCE_NOTIFICATION_SHOW", true).commit();
        String[] titles = {"Exam", "Party", "Trip"}; // D-2, today, D+1
        int[] days = {2, 0, -1};
        String[] types = {"1000", "1030", "1000"}; // each slot without a photo shows its own type's icon
        int[] icons = {R.drawable.ic_wedding_24px, R.drawable.ic_birthday_24px, R.drawable.ic_wedding_24px};
        for (int i = 0; i < 3; i++) {
            ContentValues cv = new ContentValues();
            cv.put("TYPE_CODE", types[i]);
            cv.put("DDAY_TITLE", titles[i]);
            // Dates are relative to today and stored in yyyy/MM/dd form, so the expected D-labels
            // hold on any run day.
            cv.put("DDAY_DATE", LocalDate.now().plusDays(days[i]).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
            cv.put("DDAY_DISPLAY", "D");
            cv.put("IMAGE_SRC", "");
            cv.put("IS_USE", "Y");
            cv.put("IS_NOTIFICATION", "Y");
            // The rows go in before the activity is built, so the notifications posted at start
            // include them.
            DbManager.getInstance(app).insertRow("test", "tb_my_dday_item", cv);
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("strChannelMsgSmartDDayID02"));
        assertNotNull(notifications.getNotification(1));
        // contentView is a RemoteViews; applying it against the app with no parent inflates views
        // that can be read back.
        View preview = notifications.getNotification(3).contentView.apply(app, null);
        // nearest first, today and D+1 in their own colours
        int[][] slots = {{R.id.notification_appwidget_text_01, R.id.notification_appwidget_dday_01, R.color.color_date_normal},
                {R.id.notification_appwidget_text_02, R.id.notification_appwidget_dday_02, R.color.color_date_minus},
                {R.id.notification_appwidget_text_03, R.id.notification_appwidget_dday_03, R.color.transparent_white}};
        int[] images = {R.id.notification_appwidget_img_01, R.id.notification_appwidget_img_02, R.id.notification_appwidget_img_03};
        for (int i = 0; i < 3; i++) {
            // Slot i holds titles[(i + 1) % 3]: slot 0 is Party (today), slot 1 is Trip (D+1) and
            // slot 2 is Exam (D-2). The icons use the same index, so they are birthday, wedding,
            // wedding.
            assertEquals(titles[(i + 1) % 3], ((TextView) preview.findViewById(slots[i][0])).getText().toString());
            assertEquals(app.getColor(slots[i][2]), ((TextView) preview.findViewById(slots[i][1])).getCurrentTextColor());
            Bitmap icon = ((BitmapDrawable) ((ImageView) preview.findViewById(images[i])).getDrawable()).getBitmap();
            assertEquals(centre(app.getDrawable(icons[(i + 1) % 3])), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        }

        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_app_settings));
        shadowOf(activity.getMainLooper()).idle();
        AppSettingsFragment settings = (AppSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        ((ListPreference) settings.findPreference("PREFERENCE_STATUSBAR_INTEGRATION")).setValue("0");
        ((SwitchPreferenceCompat) settings.findPreference("PREFERENCE_NOTIFICATION_SHOW")).setChecked(false);
        // The asserts follow with no looper idle, so both notifications are removed within the
        // preference changes themselves.
        assertNull(notifications.getNotification(1));
        assertNull(notifications.getNotification(3));
    }
}
