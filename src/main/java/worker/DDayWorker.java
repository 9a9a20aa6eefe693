/*
 * Runs one pass per scheduled period. First it queries the used, alerting rows and sets one alarm
 * per row whose alert is still ahead. Then it stores the run time, refreshes the widgets and
 * updates the preview notification. A failing query or row is logged and does not stop the later
 * steps, and such failures never change the result this method returns.
 */
package worker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tordaro.smartdday.services.DDayAlarmReceiver;

import app.date.CommonUtils;
import app.date.DateUtils;
import app.date.Logger;
import app.date.NotificationHelper;
import app.dday.DbManager;

/**
 * The periodic D-day work. Each run sets the alert alarm of every used row with IS_ALERT 'Y' whose
 * alert time (the D-Day time less PRE_ALERT_TIME hours, as EditDDayActivity computes it) is still
 * ahead, records when it ran as epoch milliseconds (long) under PREFERENCE_DDAY_WORK_RUN_DATE in
 * the default shared preferences (DDayFragment reads that value to decide whether the work has to
 * be rescheduled), and refreshes the widgets and the preview notification.
 */
public class DDayWorker extends Worker {
    private static final String TAG = "DDayWorker";
    static final String PREFERENCE_DDAY_WORK_RUN_DATE = "PREFERENCE_DDAY_WORK_RUN_DATE";

    public DDayWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // One timestamp serves both as the cutoff for past alerts and as the stored run time, so
        // the two always agree.
        long now = System.currentTimeMillis();
        Logger.logInfo(TAG, "DDAY", "WORK_MANAGER doWork() - run at " + now);
        Context context = getApplicationContext();

        try (Cursor cursor = DbManager.getInstance(context).fetchRawQuery(TAG,
                " select a._id, a.TYPE_CODE, a.DDAY_DATE, a.DDAY_DISPLAY, a.PRE_ALERT_TIME from tb_my_dday_item a "
                        + " where a.IS_USE = 'Y' and a.IS_ALERT = 'Y' ", null)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // A row that cannot be calculated is skipped.
                try {
                    // Columns by index: 0 _id, 1 TYPE_CODE, 2 DDAY_DATE, 3 DDAY_DISPLAY, 4
                    // PRE_ALERT_TIME. For example, a D-Day at 09:00 with PRE_ALERT_TIME 3 gives an
                    // alert at 06:00; if 06:00 has passed, the row gets no alarm.
                    long alertAt = DateUtils.calculateDDay(context, cursor.getString(1), cursor.getString(2), cursor.getString(3))
                            .getDateTime().minusHours(cursor.getInt(4)).getMillis();
                    if (alertAt > now) {
                        // Code and intent as CommonUtils.unregisterAlarm builds them, so it cancels
                        // this alarm. FLAG_UPDATE_CURRENT puts these extras on a PendingIntent that
                        // such a cancel left behind without them.
                        int alarmCode = Integer.parseInt("1000" + cursor.getInt(0));
                        Intent intent = new Intent(context, DDayAlarmReceiver.class);
                        intent.putExtra("ALARM_CODE", alarmCode);
                        intent.putExtra("ALARM_DBID", cursor.getInt(0));
                        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.getBroadcast(context, alarmCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                                : PendingIntent.getBroadcast(context, alarmCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Setting an alarm with the same PendingIntent replaces the earlier one,
                        // so re-running each period keeps one alarm per row. set may deliver
                        // somewhat after alertAt, and RTC_WAKEUP wakes the device at that
                        // wall-clock time.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alertAt, pendingIntent);
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "DDAY", e);
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "DDAY", e);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() so the time is on disk before the work reports success; this runs on a
        // background thread.
        prefs.edit().putLong(PREFERENCE_DDAY_WORK_RUN_DATE, now).commit();

        CommonUtils.refreshAllWidgets(context);
        // The preview notification is shown when PREFERENCE_NOTIFICATION_SHOW has never been
        // stored.
        NotificationHelper.sendNotificationForNotiPreview(context, prefs.getBoolean("PREFERENCE_NOTIFICATION_SHOW", true));

        return Result.success();
    }
}
