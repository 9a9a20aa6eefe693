/*
 * Keeps one process-wide country list in a static field: fetch fills it, getCountries reads it and
 * clearCache resets it. fetch returns at once. When it has to download, the list is only replaced
 * later in the Retrofit callback, so getCountries straight after a first fetch still returns the
 * previous, usually empty, list. A cache file, when present, always wins over the network. A
 * failed download leaves both the list and the file untouched.
 */
package holiday.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordaro.smartdday.models.Country;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import app.date.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list of countries the holiday server knows. It is downloaded once from
 * api/v3/AvailableCountries, written as JSON to countries.json in the app's files directory and
 * kept in memory; later fetches load that file instead of downloading again.
 */
public abstract class CountryRepository {
    private static final String TAG = "CountryRepository";

    /**
     * The list is replaced, never changed in place, and getCountries hands out this same instance.
     */
    private static List<Country> countries = new ArrayList<>();

    /**
     * Reads the cache file if it is there; otherwise downloads the list and, on success, keeps it
     * and writes the file.
     */
    public static void fetch(Context context) {
        final File cacheFile = new File(context.getFilesDir(), "countries.json");
        if (cacheFile.exists()) {
            try (Reader reader = new FileReader(cacheFile)) {
                // The anonymous TypeToken subclass keeps the List<Country> type past erasure, so
                // Gson builds Country objects rather than maps.
                countries = new Gson().fromJson(reader, new TypeToken<List<Country>>() {}.getType());
            } catch (IOException e) {
                Logger.logError(TAG, "DDAY", e);
            }
            // After a read error the method still returns without downloading, so an unreadable
            // file stays in place until clearCache deletes it.
            return;
        }

        HolidayApi api = ApiClient.getClient().create(HolidayApi.class);
        api.getCountries().enqueue(new Callback<List<Country>>() {
            @Override
            public void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                if (response.isSuccessful()) {
                    // Only a successful (2xx) response replaces the list; any other status is
                    // neither cached nor logged.
                    countries = response.body();
                    try (Writer writer = new FileWriter(cacheFile)) {
                        new Gson().toJson(countries, writer);
                    } catch (IOException e) {
                        Logger.logError(TAG, "DDAY", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Country>> call, Throwable t) {
                Logger.logDebug(TAG, "DDAY", t);
            }
        });
    }

    /** The countries in memory (from the last fetch), or an empty list if there are none yet. */
    public static List<Country> getCountries() {
        return countries;
    }

    /** Deletes the cache file and forgets the list in memory, so the next fetch downloads again. */
    public static void clearCache(Context context) {
        new File(context.getFilesDir(), "countries.json").delete();
        countries = new ArrayList<>();
    }
}
