/*
 * Robolectric tests that each of the three widget providers fills its widget with the nearest
 * D-Day rows after CommonUtils.refreshAllWidgets. Each test binds one widget per provider through
 * the shadow AppWidgetManager, inserts rows into tb_my_dday_item and refreshes. It then idles the
 * main looper so the update broadcasts are handled before getViewFor reads the applied views. The
 * Launcher shadow is what lets a provider-wide update reach those views.
 */
package com.tordaro.smartdday.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tordaro.smartdday.Host;
import com.tordaro.smartdday.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import app.date.CommonUtils;
import app.dday.DbManager;

/**
 * Puts Launcher in place of Robolectric's own AppWidgetManager shadow for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProvidersTest.Launcher.class)
public class WidgetProvidersTest {

    /** The home screen: an update by provider reaches each of its widgets (Robolectric drops it). */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Fans out to the int[] overload with the ids that createWidget bound to this
            // provider, so getViewFor on each of its widgets returns these views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void row(String type, String title, int days, String widget) {
        ContentValues cv = new ContentValues();
        cv.put("TYPE_CODE", type);
        cv.put("DDAY_TITLE", title);
        // Dates are relative to today, so the expected counts hold on any run date: 2 days ahead
        // shows D-2 and 1 day back shows D+1.
        cv.put("DDAY_DATE", LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        cv.put("DDAY_DISPLAY", "D");
        // An empty IMAGE_SRC is the no-photo case, in which the second test expects the type icon.
        cv.put("IMAGE_SRC", "");
        cv.put("IS_USE", "Y");
        cv.put("IS_WIDGET", widget);
        DbManager.getInstance(app).insertRow("test", "tb_my_dday_item", cv);
    }

    private TextView view(int widgetId, int viewId) {
        return host.getViewFor(widgetId).findViewById(viewId);
    }

    /**
     * expected lists every title, then every count: with n slots, expected[i] is the text of
     * titles[i] and expected[n + i] is the text of counts[i]. For w1, n = 2, so txtD1 must read
     * yesterday and txtD1Dday must read D+1.
     */
    private void assertSlots(int widgetId, int[] titles, int[] counts, String... expected) {
        for (int i = 0; i < titles.length; i++) {
            assertEquals(expected[i], view(widgetId, titles[i]).getText().toString());
            assertEquals(expected[titles.length + i], view(widgetId, counts[i]).getText().toString());
        }
    }

    @Test
    public void eachWidgetShowsItsNearestRowsAfterARefresh() {
        int w1 = host.createWidget(WidgetProvider01.class, R.layout.widget_01_remote_views);
        int w2 = host.createWidget(WidgetProvider02.class, R.layout.widget_b_01);
        int w3 = host.createWidget(WidgetProvider03.class, R.layout.widget_exp_03);

        // The rows go in out of order. The expectations rank them by days from today whatever the
        // sign (1, 2, 3, 5, 8, 10, 13), and the widgets show the first 2, 4 and 6, so far appears
        // on none. The 9999 row and the IS_WIDGET N row are expected nowhere, though they are as
        // near as yesterday or nearer.
        row("1000", "far", 13, "Y");
        row("1000", "minus 10", -10, "Y");
        row("1000", "eight", 8, "Y");
        row("9999", "cannot be counted", 1, "Y");
        row("1000", "five", 5, "Y");
        row("1000", "not on widgets", 0, "N");
        row("1000", "minus 3", -3, "Y");
        row("1000", "two", 2, "Y");
        row("1000", "yesterday", -1, "Y");
        // as the worker and a delete do
        CommonUtils.refreshAllWidgets(app);
        // Handles what the refresh queued on the main looper, so the providers have applied their
        // updates before any view is read.
        shadowOf(app.getMainLooper()).idle();
        // each provider is sent its update (Robolectric also hands one provider's update to the others)
        for (Class<?> provider : new Class<?>[]{WidgetProvider01.class, WidgetProvider02.class, WidgetProvider03.class}) {
            // Matches on the explicit component, so a broadcast handed to another provider does
            // not count for this one.
            assertTrue(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> new ComponentName(app, provider).equals(i.getComponent())));
        }

        assertSlots(w1, new int[]{R.id.txtD1, R.id.txtD2}, new int[]{R.id.txtD1Dday, R.id.txtD2Dday},
                "yesterday", "two", "D+1", "D-2");
        assertSlots(w2, new int[]{R.id.widget_b_01_tv_dday_title01, R.id.widget_b_01_tv_dday_title02,
                        R.id.widget_b_01_tv_dday_title03, R.id.widget_b_01_tv_dday_title04},
                new int[]{R.id.widget_b_01_tv_dday_date01, R.id.widget_b_01_tv_dday_date02,
                        R.id.widget_b_01_tv_dday_date03, R.id.widget_b_01_tv_dday_date04},
                "yesterday", "two", "minus 3", "five", "D+1", "D-2", "D+3", "D-5");
        assertSlots(w3, new int[]{R.id.dDay01, R.id.dDay02, R.id.dDay03, R.id.dDay04, R.id.dDay05, R.id.dDay06},
                new int[]{R.id.ddayDate01, R.id.ddayDate02, R.id.ddayDate03, R.id.ddayDate04, R.id.ddayDate05, R.id.ddayDate06},
                "yesterday", "two", "minus 3", "five", "eight", "minus 10", "D+1", "D-2", "D+3", "D-5", "D-8", "D+10");

        // one day past takes each widget's colour for kind 1
        assertEquals(app.getColor(R.color.darkGray), view(w1, R.id.txtD1Dday).getCurrentTextColor());
        assertEquals(app.getColor(R.color.color_event_type_08), view(w2, R.id.widget_b_01_tv_dday_date01).getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorEventRemained), view(w3, R.id.ddayDate01).getCurrentTextColor());
    }

    /**
     * One pixel stands for the whole icon, so the second test needs icons whose centres differ.
     * Integer division picks (12, 12) in a 24 by 24 bitmap.
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void eachSlotWithoutAPhotoShowsItsOwnTypeIcon() {
        int w1 = host.createWidget(WidgetProvider01.class, R.layout.widget_01_remote_views);
        int w2 = host.createWidget(WidgetProvider02.class, R.layout.widget_b_01);
        int w3 = host.createWidget(WidgetProvider03.class, R.layout.widget_exp_03);
        // Per the asserts, type 1030 takes the birthday icon and 1010 the anniversary icon. Being
        // 1 day ahead puts birthday in every widget's first slot.
        row("1030", "birthday", 1, "Y");
        row("1010", "anniversary", 2, "Y");
        CommonUtils.refreshAllWidgets(app);
        shadowOf(app.getMainLooper()).idle();

        int birthday = centre(CommonUtils.drawableToBitmap(app.getDrawable(R.drawable.ic_birthday_24px)));
        int anniversary = centre(CommonUtils.drawableToBitmap(app.getDrawable(R.drawable.ic_anniversary_24px)));
        int[][] slots = {{w1, R.id.imgD1, R.id.imgD2}, {w2, R.id.widget_b_01_iv_dday_cover01, R.id.widget_b_01_iv_dday_cover02},
                {w3, R.id.idIcon01, R.id.idIcon02}};
        for (int[] w : slots) {
            ImageView first = host.getViewFor(w[0]).findViewById(w[1]);
            ImageView second = host.getViewFor(w[0]).findViewById(w[2]);
            // The cast assumes the ImageView holds a BitmapDrawable; anything else fails the test
            // with a ClassCastException.
            assertEquals(birthday, centre(((BitmapDrawable) first.getDrawable()).getBitmap()));
            assertEquals(anniversary, centre(((BitmapDrawable) second.getDrawable()).getBitmap()));
        }
    }
}
