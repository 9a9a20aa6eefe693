/*
 * Stand-in for the holiday web service that holiday.data.HolidayApi and CountryRepository call,
 * which can't be had here. It computes the answers with the jollyday library (de.focus-shift):
 *   GET /api/v3/AvailableCountries                      -> [{"countryCode":"DE","name":"Germany"}, ...]
 *   GET /api/v3/PublicHolidays/{year}/{countryCode}      -> [{"date":"2025-01-01","localName":..,"name":..}, ...]
 * A country jollyday doesn't know answers 404, a year that is not a number 400.
 * Run on its own: main(port), default 8089 (see the README).
 */
package holidayservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.focus_shift.jollyday.core.Holiday;
import de.focus_shift.jollyday.core.HolidayManager;
import de.focus_shift.jollyday.core.HolidayType;
import de.focus_shift.jollyday.core.ManagerParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class HolidayService {
    private static final String COUNTRIES = "/api/v3/AvailableCountries";
    private static final String HOLIDAYS = "/api/v3/PublicHolidays/";

    private final Gson gson = new Gson();
    private final HttpServer server;

    private HolidayService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v3/", this::handle);
        server.start();
    }

    /** Starts the service on localhost; port 0 takes a free port. */
    public static HolidayService start(int port) throws IOException {
        return new HolidayService(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        HolidayService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("holiday service on http://localhost:" + service.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals(COUNTRIES)) {
                reply(exchange, 200, countries());
            } else if (path.startsWith(HOLIDAYS) && path.split("/").length == 6) {
                String[] parts = path.split("/");
                int year;
                try {
                    year = Integer.parseInt(parts[4]);
                } catch (NumberFormatException e) {
                    reply(exchange, 400, Map.of("error", "year must be a number"));
                    return;
                }
                String code = parts[5].toUpperCase(Locale.ROOT);
                if (!countryCodes().contains(code)) {
                    reply(exchange, 404, Map.of("error", "country code unknown: " + parts[5]));
                    return;
                }
                reply(exchange, 200, holidays(year, code));
            } else {
                reply(exchange, 404, Map.of("error", "no such path"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, Map.of("error", String.valueOf(e)));
        }
    }

    /** The two-letter ISO countries jollyday has a calendar for. */
    private static Set<String> countryCodes() {
        Set<String> iso = Set.of(Locale.getISOCountries());
        Set<String> codes = new TreeSet<>();
        for (String code : HolidayManager.getSupportedCalendarCodes()) {
            String upper = code.toUpperCase(Locale.ROOT);
            if (iso.contains(upper)) {
                codes.add(upper);
            }
        }
        return codes;
    }

    private static List<Map<String, String>> countries() {
        List<Map<String, String>> list = new ArrayList<>();
        for (String code : countryCodes()) {
            Map<String, String> country = new LinkedHashMap<>();
            country.put("countryCode", code);
            country.put("name", new Locale("", code).getDisplayCountry(Locale.ENGLISH));
            list.add(country);
        }
        list.sort(Comparator.comparing(country -> country.get("name")));
        return list;
    }

    private static List<Map<String, String>> holidays(int year, String code) {
        HolidayManager manager = HolidayManager.getInstance(ManagerParameters.create(code.toLowerCase(Locale.ROOT)));
        Locale local = localLocale(code);
        List<Map<String, String>> list = new ArrayList<>();
        for (Holiday holiday : new TreeSet<>(manager.getHolidays(Year.of(year), HolidayType.PUBLIC_HOLIDAY))) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("date", holiday.getDate().toString());
            item.put("localName", holiday.getDescription(local));
            item.put("name", holiday.getDescription(Locale.ENGLISH));
            list.add(item);
        }
        return list;
    }

    /**
     * The country's language among those jollyday names holidays in (the first by language code of
     * the JDK's locales for the country), else English.
     */
    private static Locale localLocale(String code) {
        Locale[] locales = Locale.getAvailableLocales();
        Arrays.sort(locales, Comparator.comparing(Locale::getLanguage));
        for (Locale locale : locales) {
            if (locale.getCountry().equals(code) && locale.getVariant().isEmpty() && !locale.getLanguage().equals("en")
                    && HolidayService.class.getResource("/descriptions/holiday_descriptions_" + locale.getLanguage()
                    + ".properties") != null) {
                return new Locale(locale.getLanguage(), code);
            }
        }
        return Locale.ENGLISH;
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
