package worker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.date.Logger;

/**
 * The periodic D-day work. For now it only records when it last ran, as epoch milliseconds
 * (long) under PREFERENCE_DDAY_WORK_RUN_DATE in the default shared preferences; DDayFragment
 * reads that value to decide whether the work has to be rescheduled.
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
        long now = System.currentTimeMillis();
        Logger.logInfo(TAG, "DDAY", "WORK_MANAGER doWork() - run at " + now);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // commit() so the time is on disk before the work reports success; this runs on a
        // background thread.
        prefs.edit().putLong(PREFERENCE_DDAY_WORK_RUN_DATE, now).commit();

        return Result.success();
    }
}
