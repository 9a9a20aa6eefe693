/*
 * Reacts to the boot-completed broadcast by rescheduling the background work named DDAY_WORKER
 * through WorkScheduler. It cancels that work first and then enqueues it again.
 */
package com.tordaro.smartdday.services;

import app.date.Logger;

import worker.WorkScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiverV3 extends BroadcastReceiver {
    private static final String SERVICE_TAG = "BootReceiverV3";
    private static final String LOG_TAG = "DDAY";

    public BootReceiverV3() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo(SERVICE_TAG, LOG_TAG, "onReceive()");

        String action = intent.getAction();

        // Any other action reaching this receiver is only logged by the line above.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.logInfo(SERVICE_TAG, LOG_TAG, "action = " + action);
            // Both calls use the same work name, cancel before enqueue; an exception from either
            // is logged and swallowed so onReceive still returns normally.
            try {
                WorkScheduler.cancelWork(context, "DDAY_WORKER");
                WorkScheduler.enqueueWork(context, "DDAY_WORKER");

            } catch (Exception e) {
                Logger.logError(SERVICE_TAG, LOG_TAG, e);
            }
        }
    }
}
