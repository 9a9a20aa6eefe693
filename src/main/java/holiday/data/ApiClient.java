/*
 * Builds a new Retrofit instance on every call, so nothing is cached. The system property is read
 * each time, which means it can be changed before a call to point at another server. Gson turns
 * JSON bodies into the HolidayApi types.
 */
package holiday.data;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the holiday server. The base URL is read from the Java system
 * property "smartdday.holiday.url" (default http://localhost:8089/).
 */
public abstract class ApiClient {

    public static Retrofit getClient() {
        // Callbacks run on the main looper as on a device, also where Retrofit does not detect
        // Android (under Robolectric).
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("smartdday.holiday.url", "http://localhost:8089/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
