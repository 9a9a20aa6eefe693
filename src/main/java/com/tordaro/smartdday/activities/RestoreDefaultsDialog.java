/*
 * Dialog-like screen that restores display and behaviour settings. OK overwrites a fixed set of
 * keys in the default shared preferences with default values, shows a toast and closes; Cancel
 * closes with nothing changed.
 */
package com.tordaro.smartdday.activities;

import app.date.Logger;

import com.tordaro.smartdday.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

public class RestoreDefaultsDialog extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate and only used by resetPreferences.
     */
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.logInfo("RestoreDefaultsDialog", "DDAY", "onCreate()");

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.restore_defaults_dialog);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Button OkButton = findViewById(R.id.OkButton);
        Button CancelButton = findViewById(R.id.restore_defaults_cancel);
        OkButton.setOnClickListener(this);
        CancelButton.setOnClickListener(this);

    }

    @Override
    protected void onStop() {
        Logger.logInfo("RestoreDefaultsDialog", "DDAY", "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("RestoreDefaultsDialog", "DDAY", "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.logInfo("RestoreDefaultsDialog", "DDAY", "onPause()");
        super.onPause();

    }

    @Override
    protected void onResume() {
        Logger.logInfo("RestoreDefaultsDialog", "DDAY", "onResume()");
        super.onResume();
    }

    /**
     * Overwrites just these nine keys; any other preference keeps its current value. Sort and date
     * format are stored as strings, not numbers.
     */
    private void resetPreferences() {

        Logger.logInfo("RestoreDefaultsDialog", "DDAY", "clearAllAppUsageData()");

        try {

            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putString("PREFERENCE_SORT", "S11");
            prefEditor.putString("PREFERENCE_DATE_FORMAT", "0");
            prefEditor.putBoolean("PREFERENCE_SIMPLE_VIEW", true);
            prefEditor.putBoolean("PREFERENCE_TEXT_BLINK_DDAY", true);
            prefEditor.putBoolean("PREFERENCE_TEXT_BLINK_DPLUS1", true);
            prefEditor.putBoolean("PREFERENCE_TEXT_BLINK_DMINUS1", true);
            prefEditor.putBoolean("PREFERENCE_NOTIFICATION_SHOW", true);
            prefEditor.putString("PREFERENCE_STATUSBAR_INTEGRATION", "0");
            prefEditor.putBoolean("PREFERENCE_AUTO_BACKUP", true);

            // apply updates the in-memory values at once and writes to disk in the background, so
            // the toast does not wait for the write.
            prefEditor.apply();

            // If any step above throws, the error is logged and no toast is shown.
            Toast.makeText(getBaseContext(), getString(R.string.txt_clear_all_app_usage_data_success), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Logger.logError("RestoreDefaultsDialog", "DDAY", e);
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.OkButton) {

            // finish runs next whether or not the reset succeeded, and the toast stays on screen
            // after the activity closes.
            resetPreferences();
            finish();
        } else if (id == R.id.restore_defaults_cancel) {
            finish();
        }
    }
}
