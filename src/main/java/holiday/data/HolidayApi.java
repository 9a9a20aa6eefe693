/*
 * Declares the two server calls as Retrofit Call objects, which do nothing until a caller executes
 * or enqueues them. Holiday is the element type Gson fills for the holiday list.
 */
package holiday.data;

import com.tordaro.smartdday.models.Country;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit interface of the public-holiday server (paths relative to ApiClient's base URL).
 */
public interface HolidayApi {

    /**
     * The public holidays of one country in one year, e.g. api/v3/PublicHolidays/2025/KR.
     */
    @GET("api/v3/PublicHolidays/{year}/{countryCode}")
    Call<List<Holiday>> getHolidays(@Path("year") int year, @Path("countryCode") String countryCode);

    /**
     * The countries the server knows, as a JSON list of {countryCode, name}.
     */
    @GET("api/v3/AvailableCountries")
    Call<List<Country>> getCountries();

    /**
     * One holiday as the server sends it; Gson fills the fields by their names.
     * date is an ISO date (yyyy-MM-dd), localName the name in the country's language and name
     * the English name.
     */
    class Holiday {
        /**
         * Gson sets these private fields directly by reflection, so they have no setters and their
         * names must match the JSON keys.
         */
        private String date;
        private String localName;
        private String name;

        public String getDate() {
            return date;
        }

        public String getLocalName() {
            return localName;
        }

        public String getName() {
            return name;
        }
    }
}
