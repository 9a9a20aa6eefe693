package com.tordaro.smartdday;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;

/** What the device does before the app's code runs and Robolectric leaves out. */
public final class Host {

    private Host() {
    }

    /** Creates the manifest's content provider (androidx.startup: WorkManager's initializer). */
    public static void startProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.tordaro.smartdday.androidx-startup");
    }
}
