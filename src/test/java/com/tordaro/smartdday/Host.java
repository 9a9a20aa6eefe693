package com.tordaro.smartdday;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** What the device does before the app's code runs and Robolectric leaves out. */
public final class Host {

    private Host() {
    }

    /**
     * Creates the manifest's content provider (androidx.startup: WorkManager's initializer), as a new process does:
     * a WorkManager that an earlier test started keeps its own scheduler and database, so it is dropped first.
     */
    public static void startProviders() {
        try {
            clear(AppInitializer.class, "sInstance");
            clear(WorkManagerImpl.class, "sDelegatedInstance");
            clear(WorkManagerImpl.class, "sDefaultInstance");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "com.tordaro.smartdday.androidx-startup");
    }

    private static void clear(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
