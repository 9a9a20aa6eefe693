/*
 * Robolectric tests of the D-Day alert path. A boot broadcast enqueues the unique work
 * DDAY_WORKER, whose run sets an alarm for each row with an alert still ahead and stores its run
 * time in the default shared preferences. The fired alarm then makes DDayAlarmReceiver post a
 * notification. The work runs off the main thread, so awaitRun polls before anything is asserted.
 * Alarms are keyed by the code "1000" followed by the row id.
 */
package worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.tordaro.smartdday.Host;
import com.tordaro.smartdday.services.DDayAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import app.date.CommonUtils;
import app.dday.DbManager;

@RunWith(RobolectricTestRunner.class)
public class DDayWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startProviders();
    }

    /** A D-Day days from today with an alert pre hours before it, as EditDDayActivity saves it. */
    private long row(String title, int days, String alert, int pre) {
        ContentValues cv = new ContentValues();
        cv.put("TYPE_CODE", "1000");
        cv.put("DDAY_TITLE", title);
        cv.put("DDAY_DATE", LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        cv.put("DDAY_DISPLAY", "D");
        cv.put("IMAGE_SRC", "");
        cv.put("IS_USE", "Y");
        cv.put("IS_ALERT", alert);
        cv.put("PRE_ALERT_TIME", pre);
        // The returned id builds the alarm code and is the ALARM_DBID that the alarm must carry.
        return DbManager.getInstance(app).insertRow("test", "tb_my_dday_item", cv);
    }

    /** Waits until the enqueued DDAY_WORKER has run once and is waiting for its next period. */
    private void awaitRun() throws Exception {
        // Up to 300 rounds of 100 ms, about 30 seconds. Both checks are needed: ENQUEUED alone is
        // also the state before the first run, and the preference alone may show up before the
        // work's state settles.
        for (int i = 0; i < 300; i++) {
            shadowOf(app.getMainLooper()).idle();
            List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DDAY_WORKER").get();
            if (PreferenceManager.getDefaultSharedPreferences(app).contains("PREFERENCE_DDAY_WORK_RUN_DATE")
                    && work.size() == 1 && work.get(0).getState() == WorkInfo.State.ENQUEUED) {
                // One more idle, so whatever the run posted to the main looper is handled before
                // the caller asserts.
                shadowOf(app.getMainLooper()).idle();
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("DDAY_WORKER did not run");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    @Test
    public void bootEnqueuesTheWorkerWhichSetsTheAlarmOfEachComingAlertAndStoresItsRun() throws Exception {
        // Of the three rows, only Exam's alert is still ahead. Alert passed is due tomorrow, so 72
        // hours earlier is two days ago, and No alert has IS_ALERT N.
        long alert = row("Exam", 2, "Y", 24);
        row("No alert", 2, "N", 24);
        row("Alert passed", 1, "Y", 72);
        // Taken before the boot, so the run time this run stores must be at least this value.
        long before = System.currentTimeMillis();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        awaitRun();

        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        // the D-Day (00:00 in two days) less 24 hours
        assertEquals(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                set.get(0).triggerAtTime);
        Intent sent = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals(DDayAlarmReceiver.class.getName(), sent.getComponent().getClassName());
        // Row id 5 gives the code 10005; ids of up to six digits fit an int this way.
        assertEquals(Integer.parseInt("1000" + alert), sent.getIntExtra("ALARM_CODE", -1));
        assertEquals(alert, sent.getIntExtra("ALARM_DBID", -1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("PREFERENCE_DDAY_WORK_RUN_DATE", 0) >= before);

        // deleting or editing the row cancels it
        CommonUtils.unregisterAlarm(app, Integer.parseInt("1000" + alert));
        // The same code must remove the only alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theAlarmPostsTheAlertWithTheTitleAndDCount() throws Exception {
        long alert = row("Exam", 2, "Y", 24);
        // as after an edit: the alarm is cancelled, then the worker re-enqueued
        CommonUtils.unregisterAlarm(app, Integer.parseInt("1000" + alert));
        // Enqueued by name, with no boot broadcast.
        WorkScheduler.enqueueWork(app, "DDAY_WORKER");
        awaitRun();

        // Only Exam's alarm is set, so it is the next one; the idle delivers its broadcast to
        // DDayAlarmReceiver.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(app.getMainLooper()).idle();

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("Exam", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("D-2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // an alarm left for a row whose alert was turned off posts nothing
        app.getSystemService(NotificationManager.class).cancelAll();
        ContentValues off = new ContentValues();
        off.put("IS_ALERT", "N");
        DbManager.getInstance(app).updateRow("test", "tb_my_dday_item", off, "_id = " + alert);
        // Calls the receiver directly with the extras the alarm carries, so only the row's
        // IS_ALERT N can keep it from posting.
        new DDayAlarmReceiver().onReceive(app, new Intent(app, DDayAlarmReceiver.class)
                .putExtra("ALARM_CODE", Integer.parseInt("1000" + alert)).putExtra("ALARM_DBID", (int) alert));
        // This is null only because cancelAll removed what the fired alarm had posted under this
        // id.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
    }
}
