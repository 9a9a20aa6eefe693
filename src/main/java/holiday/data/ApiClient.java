package holiday.data;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the holiday server. The base URL is read from the Java system
 * property "smartdday.holiday.url" on every call (default http://localhost:8089/), and one
 * Retrofit is kept per base URL.
 */
public final class ApiClient {
    static final String BASE_URL_PROPERTY = "smartdday.holiday.url";
    static final String DEFAULT_BASE_URL = "http://localhost:8089/";

    private static final Map<String, Retrofit> clients = new ConcurrentHashMap<>();

    /**
     * Delivers enqueue() callbacks on the main thread, as Retrofit does on a device, also where
     * Retrofit does not detect Android (a JVM test run). Runs inline when there is no main looper.
     */
    private static final Executor MAIN_THREAD_EXECUTOR = command -> {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            command.run();
        } else {
            new Handler(mainLooper).post(command);
        }
    };

    private ApiClient() {
    }

    public static Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trim();
        if (baseUrl.isEmpty()) {
            baseUrl = DEFAULT_BASE_URL;
        }
        // Retrofit only accepts base URLs that end in '/'.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        final String url = baseUrl;
        return clients.computeIfAbsent(url, key -> new Retrofit.Builder()
                .baseUrl(key)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .build());
    }
}
