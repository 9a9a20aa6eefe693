/*
 * Lets callers use one name both to enqueue and to cancel. The name, not the worker class,
 * identifies the work, so enqueueing under two names runs two DDayWorker chains side by side.
 */
package worker;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import app.date.Logger;

/**
 * Schedules and cancels the periodic DDayWorker as unique work under a caller-given name.
 */
public abstract class WorkScheduler {
    private static final String TAG = "WorkScheduler";

    /**
     * Cancels the unique work with this name (queued or running). Unknown names are a no-op.
     */
    public static void cancelWork(Context context, String name) {
        Logger.logInfo(TAG, "DDAY", "WORK_MANAGER cancelWork() - " + name);
        WorkManager.getInstance(context).cancelUniqueWork(name);
    }

    /**
     * Enqueues DDayWorker as unique periodic work with the shortest period WorkManager allows
     * (PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, 15 minutes). An existing work of the same
     * name is replaced, so the period restarts now.
     */
    @SuppressWarnings("deprecation")
    public static void enqueueWork(Context context, String name) {
        Logger.logInfo(TAG, "DDAY", "WORK_MANAGER enqueueWork() - " + name);
        // No constraints are set, so each run may start as soon as its period elapses, whatever
        // the network or charging state.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DDayWorker.class,
                PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS)
                .build();
        // REPLACE also stops a DDayWorker of that name that is running at that moment.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.REPLACE, request);
    }
}
