/*
 * Persists one user choice, the selected country name, in a private preferences file separate from
 * the app's default preferences.
 */
package app.date;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class HolidayPrefs {
    private static final String PREF_NAME = "HolidayAppPrefs";
    private static final String KEY_SELECTED_COUNTRY = "SelectedCountry";

    public static String getSelectedCountry(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns null until setSelectedCountry has stored a value.
        return prefs.getString(KEY_SELECTED_COUNTRY, null);
    }

    public static void setSelectedCountry(Context context, String countryName) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background while getSelectedCountry sees the new value at
        // once; passing null removes the key.
        prefs.edit().putString(KEY_SELECTED_COUNTRY, countryName).apply();
    }
}
