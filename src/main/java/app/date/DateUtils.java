package app.date;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.LocaleList;

import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import android.icu.util.ChineseCalendar;

import dday.model.DdayEntry;

/**
 * Date helpers. Stored dates use yyyy/MM/dd, and display uses the pattern chosen in settings or
 * derived from the device country.
 */
public abstract class DateUtils {
    /**
     * 음력 날짜를 양력 날짜 문자열로 변환하기
     *
     * @param context 컨텍스트
     * @param lunarDate 음력 날짜
     * @return 양력 날짜
     */
    public static String parseCalendarDate(Context context, String lunarDate) {
        // lunarDate is read by position: the first four characters, the next two (minus one), then
        // the rest, each through parseInt. Short or non-numeric input throws, and nothing here
        // catches it.
        final android.icu.util.Calendar kLunar = new ChineseCalendar();
        final Calendar cal = Calendar.getInstance();

        kLunar.set(android.icu.util.Calendar.EXTENDED_YEAR, (Integer.parseInt(lunarDate.substring(0, 4)) + 2637));
        kLunar.set(android.icu.util.Calendar.IS_LEAP_MONTH, 0);
        kLunar.set(android.icu.util.Calendar.MONTH, (Integer.parseInt(lunarDate.substring(4, 6)) - 1));
        kLunar.set(android.icu.util.Calendar.DATE, Integer.parseInt(lunarDate.substring(6)));
        cal.setTimeInMillis(kLunar.getTimeInMillis());

        return formatDate(context, cal.getTime());
    }

    /**
     * D-Day 계산하기
     *
     * @param context 컨텍스트
     * @param typeCode 날짜 유형
     * @param dDayDate D-Day 날짜
     * @param dDayCode D-Day 날짜 타입
     * @return D-Day 계산 결과
     */
    public static DdayEntry calculateDDay(Context context, String typeCode, String dDayDate, String dDayCode) {
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 --------------------------------------------------> ");
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - _typeCode : " + typeCode);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - _ddayDate : " + dDayDate);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - _ddayDisplay : " + dDayCode);

        // dDayDate must be yyyy/MM/dd, and a bad value throws here, outside the try. Joda treats
        // the non-letter text " 00:00:00" as a literal, so nowDate is today's date in the user's
        // pattern followed by that text.
        final String dbDate = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").parseDateTime(dDayDate + " 00:00:00").toString(getDatePattern(context));
        final String nowDate = DateTime.now().toString(getDatePattern(context) + " 00:00:00");

        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - dbDate : " + dbDate);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - nowDate : " + nowDate);

        DdayEntry dDayCalc = null;

        try {
            // Unknown type codes leave the result null, and so does any exception from the
            // calculators.
            switch (typeCode) {
                case "1000":
                    dDayCalc = DateUtils2.getDiffOfDateforDDay2(context, dbDate, nowDate, dDayCode);
                    break;
                case "1010":
                case "1020":
                case "1030":
                case "1040":
                    dDayCalc = DateUtils2.getDiffOfDateforYearly2(context, dbDate, nowDate, dDayCode);
                    break;
                case "1050":
                    dDayCalc = DateUtils2.getDiffOfDateforMonthly2(context, dbDate, nowDate, dDayCode);
                    break;
                case "1060":
                    dDayCalc = DateUtils2.getDiffOfDateforWeekly2(context, dbDate, nowDate, dDayCode);
                    break;
                case "1070":
                    dDayCalc = DateUtils2.getDiffOfDateforYearlyLunar2(context, dbDate, nowDate, dDayCode);
                    break;
            }
        } catch (Exception e) {
            Logger.logError("DateUtils", "DDAY", e);
        }

        if (dDayCalc != null) {
            Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - dDayCalc.getKind() : " + dDayCalc.getDate());
            Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - dDayCalc.getTitle() : " + dDayCalc.getTitle());
            Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - dDayCalc.getTargetDate() : " + dDayCalc.getDateTime());
        }

        return dDayCalc;
    }

    /**
     * D-Day 계산하기
     *
     * @param context 컨텍스트
     * @param typeCode 날짜 유형
     * @param dateFrom 타겟 날짜
     * @param dateTo 기준 날짜
     * @param dDayCode 구분
     * @return D-Day 계산 결과
     */
    public static DdayEntry calculateDDayFromDateTimes(Context context, String typeCode, DateTime dateFrom, DateTime dateTo, String dDayCode) {
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 --------------------------------------------------> ");
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 - _typeCode : " + typeCode);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 - _dateFrom : " + dateFrom);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 - _dateTo : " + dateTo);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 - _ddayDisplay : " + dDayCode);

        // Only the date part of dateTo is kept, and its time becomes the literal 00:00:00. Unlike
        // calculateDDay, this method does not handle 1070 and returns null for it.
        final String dbDate = dateFrom.toString(getDatePattern(context));
        final String nowDate = dateTo.toString(getDatePattern(context) + " 00:00:00");

        DdayEntry dDayCalc = null;

        try {
            switch (typeCode) {
                case "1000":
                    dDayCalc = DateUtils2.getDiffOfDateforDDay2(context, dbDate, nowDate, dDayCode);
                    break;
                case "1010":
                case "1020":
                case "1030":
                case "1040":
                    dDayCalc = DateUtils2.getDiffOfDateforYearly2(context, dbDate, nowDate, dDayCode);
                    break;
                case "1050":
                    dDayCalc = DateUtils2.getDiffOfDateforMonthly2(context, dbDate, nowDate, dDayCode);
                    break;
                case "1060":
                    dDayCalc = DateUtils2.getDiffOfDateforWeekly2(context, dbDate, nowDate, dDayCode);
                    break;
            }
        } catch (Exception e) {
            Logger.logError("DateUtils", "DDAY", e);
        }

        return dDayCalc;
    }

    /**
     * 날짜 포멧변환
     *
     * @param context 컨텍스트
     * @param date 날짜
     * @return 날짜형식
     */
    public static String formatDate(Context context, Date date) {
        // Uses the default time zone and drops the time of day. Locale.US writes ASCII digits and a
        // Gregorian year, as parseDate reads them; if reparsing fails, parseDate returns the
        // current time, so the result becomes today's date.
        final java.text.SimpleDateFormat sdfOld = new java.text.SimpleDateFormat("yyyy/MM/dd", Locale.US);
        final String _date = sdfOld.format(date);

        return parseDate(context, _date).toString(getDatePattern(context));
    }

    /**
     * 날짜형식 알아내기
     *
     * @param context 컨텍스트
     * @return 패턴 문자열
     */
    public static String getDatePattern(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Setting "0", the default, follows the device country, and any unrecognised value gives
        // MM/dd/yyyy. getDateFormatCode only returns 1 to 3, so the inner switch always returns.
        // parseDate relies on getDateTimePattern beginning with exactly getDatePattern, so these
        // methods must stay aligned.
        switch (pref.getString("PREFERENCE_DATE_FORMAT", "0")) {
            case "0":
                switch (getDateFormatCode(context)) {
                    case "1":
                        return "MM/dd/yyyy";
                    case "2":
                        return "dd/MM/yyyy";
                    case "3":
                        return "yyyy/MM/dd";
                }
                break;
            case "1":
                return "MM/dd/yyyy";
            case "2":
                return "dd/MM/yyyy";
            case "3":
                return "yyyy/MM/dd";
        }

        return "MM/dd/yyyy";
    }

    /**
     * 날짜형식 알아내기
     *
     * @param context 컨텍스트
     * @return 패턴 문자열
     */
    public static String getDisplayDatePattern(Context context) {
        // Same choice as getDatePattern with the weekday name appended; meant for display only.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        switch (pref.getString("PREFERENCE_DATE_FORMAT", "0")) {
            case "0":
                switch (getDateFormatCode(context)) {
                    case "1":
                        return "MM/dd/yyyy (EEEE)";
                    case "2":
                        return "dd/MM/yyyy (EEEE)";
                    case "3":
                        return "yyyy/MM/dd (EEEE)";
                }
                break;
            case "1":
                return "MM/dd/yyyy (EEEE)";
            case "2":
                return "dd/MM/yyyy (EEEE)";
            case "3":
                return "yyyy/MM/dd (EEEE)";
        }

        return "MM/dd/yyyy (EEEE)";
    }

    /**
     * 날짜형식 알아내기
     *
     * @param context 컨텍스트
     * @return 패턴 문자열
     */
    public static String getDateTimePattern(Context context) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        switch (pref.getString("PREFERENCE_DATE_FORMAT", "0")) {
            case "0":
                switch (getDateFormatCode(context)) {
                    case "1":
                        return "MM/dd/yyyy HH:mm:ss";
                    case "2":
                        return "dd/MM/yyyy HH:mm:ss";
                    case "3":
                        return "yyyy/MM/dd HH:mm:ss";
                }
                break;
            case "1":
                return "MM/dd/yyyy HH:mm:ss";
            case "2":
                return "dd/MM/yyyy HH:mm:ss";
            case "3":
                return "yyyy/MM/dd HH:mm:ss";
        }

        return "MM/dd/yyyy HH:mm:ss";
    }

    /**
     * 날짜형식 알아내기
     *
     * @param context 컨텍스트
     * @return 코드 문자열
     */
    public static String getDateFormatCode(Context context) {
        // Keyed on the country of the first locale. A locale with no country, or a country not
        // listed, gets "2" (dd/MM/yyyy).
        final LocaleList locales = context.getResources().getConfiguration().getLocales();
        switch (locales.get(0).getCountry().toUpperCase()) {
            // -------------------------------------------------------------------------------------
            // MM/dd/yyyy ---------------------------------------------
            case "CA":
            case "FM"://pacific islands Micronesia
            case "PW"://pacific islands Palau
            case "PH":
            case "US":

                return "1";

            // -------------------------------------------------------------------------------------
            // yyyy/MM/dd ---------------------------------------------
            case "MO"://Macau
            case "CN":
            case "TW":
            case "JP":
            case "KR":
            case "NP"://Nepal
            case "DK":
            case "HU":
            case "LT":
            case "LV":
            case "MN":
            case "SE":
            case "ZA":

                return "3";

            default:
                return "2";
        }
    }

    /**
     * 날짜 파싱하기
     *
     * @param context 컨텍스트
     * @param date 날짜
     * @return 양력 날짜
     */
    public static DateTime parseDate(Context context, String date) {
        // Default when parsing fails, including for null input: the current moment, not midnight.
        DateTime returnDateTime = DateTime.now();

        // Round trip: yyyy/MM/dd text is rendered in the user's pattern, then reparsed with the
        // matching date-time pattern. The result is midnight of that date in the default zone.
        try {
            //2017/01/26 00:00:00
            //[yyyy/MM/dd HH:mm:ss] 문자열을 날짜로 변환한 뒤 설정된 날짜형식 문자열로 반환
            final String dbDate = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").parseDateTime(date + " 00:00:00").toString(getDatePattern(context));

            //설정된 날짜시간 형식으로 문자열을 날짜형식 객체로 변환
            returnDateTime = DateTimeFormat.forPattern(getDateTimePattern(context)).parseDateTime(dbDate + " 00:00:00");
        } catch (Exception e) {
            Logger.logError("DateUtils", "DDAY", e);
        }

        return returnDateTime;
    }
}
