/*
 * Resets process-wide singletons between Robolectric tests and recreates the androidx.startup
 * provider, so each test's app starts as a fresh process would. Tests call startProviders before
 * they build any activity.
 */
package com.tordaro.smartdday;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import app.dday.DbManager;

/** What the device does before the app's code runs and Robolectric leaves out. */
public final class Host {

    private Host() {
    }

    /**
     * Creates the manifest's content provider (androidx.startup: WorkManager's initializer), as a new process does:
     * a WorkManager that an earlier test started keeps its own scheduler, workers and database, and DbManager its
     * open database, so the old workers are stopped and both are dropped first.
     */
    public static void startProviders() {
        WorkManagerImpl old = WorkManagerImpl.getInstance();
        if (old != null) {
            // The cast expects the configured executor to be an ExecutorService; shutdownNow
            // interrupts the running workers, and the wait of up to 10 s keeps them from touching
            // state the next test creates.
            ExecutorService workers = (ExecutorService) old.getConfiguration().getExecutor();
            workers.shutdownNow();
            try {
                workers.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that awaitTermination cleared, so callers can still
                // see it.
                Thread.currentThread().interrupt();
            }
        }
        try {
            // Nulling the static fields makes the next getInstance calls and the provider below
            // build new objects. A renamed or missing field surfaces as an IllegalStateException.
            clear(DbManager.class, "instance");
            clear(AppInitializer.class, "sInstance");
            clear(WorkManagerImpl.class, "sDelegatedInstance");
            clear(WorkManagerImpl.class, "sDefaultInstance");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The authority is the app package plus ".androidx-startup"; creating the provider runs
        // the startup initializers, including WorkManager's.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.tordaro.smartdday.androidx-startup");
    }

    private static void clear(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
