package holiday.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tordaro.smartdday.models.Country;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.date.Logger;
import retrofit2.Response;

/**
 * The list of countries the holiday server knows. It is downloaded once from
 * api/v3/AvailableCountries, written as JSON to countries.json in the app's files directory and
 * kept in memory; later fetches load that file instead of downloading again.
 */
public final class CountryRepository {
    private static final String TAG = "CountryRepository";
    static final String CACHE_FILE_NAME = "countries.json";

    private static final Gson gson = new Gson();
    private static final Type COUNTRY_LIST_TYPE = new TypeToken<List<Country>>() {}.getType();

    /** Downloads run here, never on the caller's (main) thread. */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CountryRepository");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicBoolean downloading = new AtomicBoolean(false);

    private static volatile List<Country> countries = Collections.emptyList();

    private CountryRepository() {
    }

    /**
     * Makes the country list available. If the cache file exists it is read right away on the
     * calling thread; otherwise (or if the file cannot be read) the list is downloaded on a
     * background thread, then cached to the file and to memory. A download already under way is
     * not started twice. Failures are logged and leave the previous list in place.
     */
    public static void fetch(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final File cacheFile = getCacheFile(appContext);

        if (cacheFile.exists()) {
            List<Country> cached = readCache(cacheFile);
            if (cached != null) {
                countries = Collections.unmodifiableList(cached);
                Logger.logInfo(TAG, "DDAY", "fetch() - loaded from cache: " + cached.size());
                return;
            }
            // Unreadable cache: drop it and download again.
            if (!cacheFile.delete()) {
                Logger.logInfo(TAG, "DDAY", "fetch() - could not delete " + cacheFile);
            }
        }

        if (!downloading.compareAndSet(false, true)) {
            Logger.logInfo(TAG, "DDAY", "fetch() - download already running");
            return;
        }
        executor.execute(() -> {
            try {
                download(cacheFile);
            } catch (Exception e) {
                Logger.logError(TAG, "DDAY", e);
            } finally {
                downloading.set(false);
            }
        });
    }

    /**
     * The countries in memory (from the last fetch), or an empty list if there are none yet.
     * The returned list cannot be modified.
     */
    public static List<Country> getCountries() {
        return countries;
    }

    /**
     * Deletes the cache file and forgets the list in memory, so the next fetch downloads again.
     */
    public static void clearCache(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File cacheFile = getCacheFile(appContext);
        if (cacheFile.exists() && !cacheFile.delete()) {
            Logger.logInfo(TAG, "DDAY", "clearCache() - could not delete " + cacheFile);
        }
        countries = Collections.emptyList();
    }

    private static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), CACHE_FILE_NAME);
    }

    private static void download(File cacheFile) throws IOException {
        HolidayApi api = ApiClient.getClient().create(HolidayApi.class);
        Response<List<Country>> response = api.getCountries().execute();
        if (!response.isSuccessful()) {
            Logger.logInfo(TAG, "DDAY", "download() - HTTP " + response.code());
            return;
        }
        List<Country> body = response.body();
        if (body == null) {
            Logger.logInfo(TAG, "DDAY", "download() - empty body");
            return;
        }
        List<Country> list = new ArrayList<>(body);
        list.removeIf(country -> country == null || country.getCountryCode() == null);
        countries = Collections.unmodifiableList(list);
        writeCache(cacheFile, list);
        Logger.logInfo(TAG, "DDAY", "download() - countries: " + list.size());
    }

    private static List<Country> readCache(File cacheFile) {
        try (Reader reader = new InputStreamReader(new FileInputStream(cacheFile), StandardCharsets.UTF_8)) {
            List<Country> list = gson.fromJson(reader, COUNTRY_LIST_TYPE);
            return list != null ? new ArrayList<>(list) : null;
        } catch (IOException | JsonParseException e) {
            Logger.logError(TAG, "DDAY", e);
            return null;
        }
    }

    /** Writes to a temporary file first, so a reader never sees half a file. */
    private static void writeCache(File cacheFile, List<Country> list) throws IOException {
        File parent = cacheFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File tmp = new File(parent, cacheFile.getName() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            gson.toJson(list, COUNTRY_LIST_TYPE, writer);
        }
        if (!tmp.renameTo(cacheFile)) {
            tmp.delete();
            throw new IOException("cannot write " + cacheFile);
        }
    }
}
