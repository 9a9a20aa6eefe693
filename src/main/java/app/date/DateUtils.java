/*
 * Computes D-day labels for stored events. calculateDDay, or calculateDDayFromDateTimes, writes
 * the event date and today as strings in the app's date pattern and routes by type code to one
 * getDiffOfDatefor* method. That method parses the strings back with the date-time pattern, picks
 * the date to count to (the fixed date, or the next yearly, monthly, weekly or lunar-yearly
 * occurrence) and formats the interval in the requested mode. The three pattern methods make one
 * shared choice, taken from the PREFERENCE_DATE_FORMAT setting or the device country. Parsing
 * works only while getDateTimePattern equals getDatePattern plus " HH:mm:ss".
 */
package app.date;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.LocaleList;

import androidx.preference.PreferenceManager;

import com.tordaro.smartdday.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.PeriodType;
import org.joda.time.base.AbstractInterval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.icu.util.ChineseCalendar;

import dday.model.DdayEntry;

/**
 * Date helpers. Stored dates use yyyy/MM/dd, and display uses the pattern chosen in settings or
 * derived from the device country.
 *
 * 공통으로 사용 가능한 날짜 관련 메소드를 모음
 * 음력 > 양력 (날짜 반환)
 * D와 목표날짜 비교하여 D+ / D- / 오늘 반환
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
        // lunarDate must be yyyyMMdd digits, for example "20240815": characters 0 to 3 give the
        // year, 4 and 5 the month (minus 1, because the calendar's months start at 0) and the rest
        // the day. Malformed input throws NumberFormatException or StringIndexOutOfBoundsException
        // to the caller.
        final android.icu.util.Calendar kLunar = new ChineseCalendar();
        final Calendar cal = Calendar.getInstance();

        kLunar.set(android.icu.util.Calendar.EXTENDED_YEAR, (Integer.parseInt(lunarDate.substring(0, 4)) + 2637));
        // IS_LEAP_MONTH 0 always selects the regular month, so a date inside a leap month cannot
        // be expressed through this method.
        kLunar.set(android.icu.util.Calendar.IS_LEAP_MONTH, 0);
        kLunar.set(android.icu.util.Calendar.MONTH, (Integer.parseInt(lunarDate.substring(4, 6)) - 1));
        kLunar.set(android.icu.util.Calendar.DATE, Integer.parseInt(lunarDate.substring(6)));
        // Copying the instant into a java.util.Calendar lets formatDate render it as a Gregorian
        // date in the default time zone.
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
        // typeCode selects the recurrence: "1000" is a fixed date, "1010" to "1040" yearly, "1050"
        // monthly, "1060" weekly and "1070" lunar yearly; any other code leaves the result null.
        // dDayDate must be in the stored yyyy/MM/dd form, and dDayCode is the display mode passed
        // on as _mode.
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 --------------------------------------------------> ");
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - _typeCode : " + typeCode);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - _ddayDate : " + dDayDate);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - _ddayDisplay : " + dDayCode);

        // The stored date gets a midnight time, is parsed, and is rewritten in the app's date
        // pattern, which is the form the getDiffOfDatefor* methods expect for _db. For example,
        // "2024/01/01" with pattern dd/MM/yyyy becomes "01/01/2024". A malformed date throws here,
        // outside the try, so the exception reaches the caller.
        final String dbDate = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss").parseDateTime(dDayDate + " 00:00:00").toString(getDatePattern(context));
        // In a Joda pattern, non-letter characters are copied literally, so the appended "
        // 00:00:00" gives today's date followed by a midnight time, such as "15/03/2024 00:00:00",
        // which matches getDateTimePattern when _now is parsed.
        final String nowDate = DateTime.now().toString(getDatePattern(context) + " 00:00:00");

        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - dbDate : " + dbDate);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type1 형 - nowDate : " + nowDate);

        DdayEntry dDayCalc = null;

        // Exceptions from the helpers end here and leave the result null, and so does a null
        // typeCode, because a switch on a null String throws.
        try {
            switch (typeCode) {
                case "1000":
                    dDayCalc = DateUtils.getDiffOfDateforDDay(context, dbDate, nowDate, dDayCode);
                    break;
                case "1010":
                case "1020":
                case "1030":
                case "1040":
                    dDayCalc = DateUtils.getDiffOfDateforYearly(context, dbDate, nowDate, dDayCode);
                    break;
                case "1050":
                    dDayCalc = DateUtils.getDiffOfDateforMonthly(context, dbDate, nowDate, dDayCode);
                    break;
                case "1060":
                    dDayCalc = DateUtils.getDiffOfDateforWeekly(context, dbDate, nowDate, dDayCode);
                    break;
                case "1070":
                    dDayCalc = DateUtils.getDiffOfDateforYearlyLunar(context, dbDate, nowDate, dDayCode);
                    break;
            }
        } catch (Exception e) {
            Logger.logError("DateUtils", "DDAY", e);
        }

        // A null result means an unknown type code or a failed calculation, so callers must handle
        // null.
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
        // Routes like calculateDDay, but from DateTime values; there is no "1070" case, so lunar
        // dates return null here.
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 --------------------------------------------------> ");
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 - _typeCode : " + typeCode);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 - _dateFrom : " + dateFrom);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 - _dateTo : " + dateTo);
        Logger.logInfo("DateUtils", "DDAY", "ddayCalculator() type2 형 - _ddayDisplay : " + dDayCode);

        // Formatting with the date pattern drops dateFrom's time of day, and dateTo gets the same
        // literal midnight suffix as in calculateDDay.
        final String dbDate = dateFrom.toString(getDatePattern(context));
        final String nowDate = dateTo.toString(getDatePattern(context) + " 00:00:00");

        DdayEntry dDayCalc = null;

        try {
            switch (typeCode) {
                case "1000":
                    dDayCalc = DateUtils.getDiffOfDateforDDay(context, dbDate, nowDate, dDayCode);
                    break;
                case "1010":
                case "1020":
                case "1030":
                case "1040":
                    dDayCalc = DateUtils.getDiffOfDateforYearly(context, dbDate, nowDate, dDayCode);
                    break;
                case "1050":
                    dDayCalc = DateUtils.getDiffOfDateforMonthly(context, dbDate, nowDate, dDayCode);
                    break;
                case "1060":
                    dDayCalc = DateUtils.getDiffOfDateforWeekly(context, dbDate, nowDate, dDayCode);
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
        final SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        final String _date = storedFormat.format(date);

        return parseDate(context, _date).toString(getDatePattern(context));
    }

    /**
     * 날짜형식 알아내기
     *
     * @param context 컨텍스트
     * @return 패턴 문자열
     */
    public static String getDatePattern(Context context) {
        // "0", which is also the default when the setting is absent, follows the device country
        // through getDateFormatCode; "1", "2" and "3" force month-first, day-first and year-first.
        // Any other stored value falls through to "MM/dd/yyyy".
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        switch (pref.getString("PREFERENCE_DATE_FORMAT", "0")) {
            case "0":
                // getDateFormatCode returns only "1", "2" or "3", so this inner switch always
                // returns.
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
        // Makes the same choice as getDatePattern and appends the full weekday name in
        // parentheses; for example, "dd/MM/yyyy (EEEE)" prints "15/03/2024 (Friday)" in an English
        // locale. No method here parses with this pattern.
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
        // Each result must remain getDatePattern's result plus " HH:mm:ss", because callers append
        // " 00:00:00" to date-pattern strings and parse them with this pattern; if the two
        // patterns differed, every calculation would fail to parse.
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
        // Only the country of the first locale counts, uppercased: en_US gives "1", ko_KR gives
        // "3" and en_GB gives "2". A locale without a country has an empty code and also gets "2".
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
        // The default is the current instant including its time of day, so a failed parse returns
        // now rather than midnight; formatDate reduces that to today's date.
        DateTime returnDateTime = DateTime.now();

        // Example with pattern dd/MM/yyyy: "2017/01/26" becomes "26/01/2017", which is parsed as
        // "26/01/2017 00:00:00" to midnight of that date in the default zone.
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

    /**
     * 음력 > 양력으로 반환해줌
     */
    public static DateTime getChineseLunarToSolarDateTime(Context _context, DateTime _date) {
        // The year, month and day of _date are read as lunar fields and converted, and the result
        // is midnight of the matching solar date. The round trip goes through the app's date
        // pattern, so it depends on the same pattern pairing as the other parsers.
        Logger.logInfo("DateUtils", "DDAY", "getChineseLunarToSolarDateTime() - _date : " + _date);

        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateUtils.getDateTimePattern(_context));
        // parseCalendarDate expects yyyyMMdd, so the lunar date is written in that form first;
        // lunar 2024/01/01 becomes "20240101".
        String chineseOrigDbDate = DateUtils.parseCalendarDate(_context, _date.toString("yyyyMMdd"));
        DateTime dateTime;
        dateTime = formatter.parseDateTime(chineseOrigDbDate + " 00:00:00");

        Logger.logInfo("DateUtils", "DDAY", "getChineseLunarToSolarDateTime() - chineseOrigDbDate : " + chineseOrigDbDate);
        Logger.logInfo("DateUtils", "DDAY", "getChineseLunarToSolarDateTime() - dateTime : " + dateTime);
        return dateTime;
    }

    /**
     * 기준 날짜(db)와 현재 날짜(now)의 차이를 모드(D, W, M, OW, OM)에 맞는 문자열로 반환한다.
     */
    public static DdayEntry getDiffOfDateforDDay(Context _context, String _db, String _now, String _mode) {
        // The returned entry holds the label, the signed day count and dbDateTime itself as its
        // date, whereas the recurring methods store the occurrence they counted to.
        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() ####################### _db, _now,  _mode : " + _db + ", " + _now + ", " + _mode);

        String dayResult = "";
        String dayResult2 = "";
        // Both texts start empty, so an unknown _mode returns an entry with two empty strings.
        String[] returnValue = new String[]{dayResult, dayResult2};
        DateTime targetDate = null;

        // Both inputs use the app's pattern. _db must hold only the date part, since " 00:00:00"
        // is appended, while _now must already include the time part. Each rule here drops that
        // time of day, so days count from now's date.
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateUtils.getDateTimePattern(_context));
        // db 기준 날짜 DateTime
        DateTime dbDateTime = formatter.parseDateTime(_db + " 00:00:00");
        // now 기준 날짜 DateTime
        DateTime nowDateTime = formatter.parseDateTime(_now).withTimeAtStartOfDay();

        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() - db : " + dbDateTime);
        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() - now : " + nowDateTime);

        //기준 날짜가 목표 날짜보다 같거나 이전인 기준으로 잡아 몇 일 지났는지 비교
        String compareD = "";
        String compareSign = "";
        // isFirstDate counts equal instants as first, so a db exactly equal to now takes the D+
        // path.
        if (isFirstDate(dbDateTime, nowDateTime)) {
            // For a past or equal db the ends are swapped so that the Interval runs from db to
            // now; Interval rejects an end before its start, so both branches must keep start no
            // later than end.
            compareSign = "+";
            compareD = "D" + _context.getString(R.string.dday_compare_plus);
            targetDate = nowDateTime;
            nowDateTime = dbDateTime;
        } else {
            compareSign = "-";
            compareD = "D" + _context.getString(R.string.dday_compare_minus);
            targetDate = dbDateTime;
        }
        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() - first : " + nowDateTime);
        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() - second : " + targetDate);
        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() - mark : " + compareD);

        // Example: db 2024/01/01 and now 2024/03/15 span 74 days, and db 2024/03/27 with the same
        // now spans 12 days on the D- side.
        AbstractInterval interval = new Interval(nowDateTime, targetDate);
        int interval_day;

        switch (_mode) {
            case "D":
                /*
                드려진  DateTime 두 개 에서 기간의 차이를 반환.
                interval.toPeriod(PeriodType.years()).getYears() : 몇년
                interval.toPeriod(PeriodType.months()).getMonths() : 몇개월
                interval.toPeriod(PeriodType.days()).getDays() : 몇일
                interval.toPeriod(PeriodType.yearMonthDay()).getYears() : 1년 몇개월 몇일의 에서 년 몇년
                interval.toPeriod(PeriodType.yearMonthDay()).getMonths() : 1년 몇개월 몇일의 에서 개월 몇개월
                interval.toPeriod(PeriodType.yearMonthDay()).getDays() : 1년 몇개월 몇일의 에서 일 몇일
                interval.toPeriod(PeriodType.yearDay()).getYears() : 1년 몇일의 에서 년 몇년
                interval.toPeriod(PeriodType.yearDay()).getDays() : 1년 몇일의 에서 일 몇일
                interval.toPeriod(PeriodType.weeks()).getWeeks() : 몇주
                interval.toPeriod(PeriodType.days()).getDays() % 7 : (몇일 % 7) 몇일의 주를 제외한 차이의 일
                interval.toPeriod(PeriodType.yearWeekDay()).getYears() : 1년 몇주 몇일의 에서 년 몇년
                interval.toPeriod(PeriodType.yearWeekDay()).getWeeks() : 1년 몇주 몇일의 에서 주 몇주
                interval.toPeriod(PeriodType.yearWeekDay()).getDays() : 1년 몇주 몇일의 에서 일 몇일
                */

                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
                // PeriodType.days counts whole days; both ends fall at midnight, so this is the
                // number of dates between them and 0 only for today.
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                if (interval_day < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_day;
                }
                // Every mode puts the total day count with its sign here, such as "+74" or "-12",
                // and "+0" for today, since equal dates take the D+ branch.
                returnValue[1] = compareSign + interval_day;
                break;
            case "W":
                // yearWeekDay splits the span into years, then whole weeks, then leftover days,
                // and zero parts are still printed; 74 days gives 0, 10 and 4, each followed by
                // its unit string.
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_yearW = interval.toPeriod(PeriodType.yearWeekDay()).getYears();
                int interval_weekW = interval.toPeriod(PeriodType.yearWeekDay()).getWeeks();
                int interval_dayW = interval.toPeriod(PeriodType.yearWeekDay()).getDays();
                String interval_year_weekW = interval_yearW + _context.getString(R.string.dday_year);
                interval_year_weekW += interval_weekW + _context.getString(R.string.dday_week);
                interval_year_weekW += interval_dayW + _context.getString(R.string.dday_day);
                if (interval_yearW < 1 && interval_weekW < 1 && interval_dayW < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_year_weekW;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "M":
                // yearMonthDay counts calendar months: for the 74-day example it gives 0 years, 2
                // months (up to 2024/03/01) and 14 days.
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_yearM = interval.toPeriod(PeriodType.yearMonthDay()).getYears();
                int interval_monthM = interval.toPeriod(PeriodType.yearMonthDay()).getMonths();
                int interval_dayM = interval.toPeriod(PeriodType.yearMonthDay()).getDays();
                String interval_year_monthM = interval_yearM + _context.getString(R.string.dday_year);
                interval_year_monthM += interval_monthM + _context.getString(R.string.dday_month);
                interval_year_monthM += interval_dayM + _context.getString(R.string.dday_day);
                if (interval_yearM < 1 && interval_monthM < 1 && interval_dayM < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_year_monthM;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "OW":
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                // Weeks come from the total day count by integer division, with no year part: 74
                // days gives 10 weeks and 4 days.
                int interval_weekO = interval_day / 7;
                int interval_dayO = interval_day % 7;
                String interval_pDayO = interval_weekO + _context.getString(R.string.dday_week);
                interval_pDayO += interval_dayO + _context.getString(R.string.dday_day);
                if (interval_day < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_pDayO;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "OM":
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_yearO = interval.toPeriod(PeriodType.yearMonthDay()).getYears();
                int interval_monthO = interval.toPeriod(PeriodType.yearMonthDay()).getMonths();
                int interval_dayO2 = interval.toPeriod(PeriodType.yearMonthDay()).getDays();
                // Years are folded into months, so 1 year, 2 months and 3 days prints as 14 months
                // and 3 days.
                String interval_year_monthO = interval_yearO * 12 + interval_monthO + _context.getString(R.string.dday_month);
                interval_year_monthO += interval_dayO2 + _context.getString(R.string.dday_day);
                if (interval_yearO < 1 && interval_monthO < 1 && interval_dayO2 < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_year_monthO;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            default:
                break;
        }

        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforDDay() - returnValue[0],returnValue[1],targetDate:" + returnValue[0] + "," + returnValue[1] + "," + dbDateTime);
        DdayEntry ddayEntry = new DdayEntry(returnValue[0], returnValue[1], dbDateTime);
        return ddayEntry;
    }

    /**
     * Counts from now to the next monthly recurrence of db's day of month. When now is on db's
     * day of month, the count is 0 days and the today label is used.
     */
    public static DdayEntry getDiffOfDateforMonthly(Context _context, String _db, String _now, String _mode) {
        // _mode D gives plain days, W and OW give weeks and days, and M and OM give total months
        // and days; any other mode leaves both texts empty. The stored date is the occurrence
        // counted to, or now itself on the matching day.
        String dayResult = "";
        String dayResult2 = "";
        String[] returnValue = new String[]{dayResult, dayResult2};
        DateTime targetDate = null;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateUtils.getDateTimePattern(_context));
        // db 기준 날짜 DateTime
        DateTime dbDateTime = formatter.parseDateTime(_db + " 00:00:00");
        // now 기준 날짜 DateTime
        DateTime nowDateTime = formatter.parseDateTime(_now).withTimeAtStartOfDay();

        DateTime dateTime1 = null, dateTime2;
        String compareD = "";
        String compareSign = "-";
        // Both branches look for the next occurrence of db's day of month on or after now, so a db
        // later than now does not delay it: db 2025/06/10 with now 2024/03/25 counts to
        // 2024/04/10.
        if (isFirstDate(dbDateTime, nowDateTime)) {
            // 이번 달 기준일이 오늘과 같은 날이면 D+ 로 계산
            if (nowDateTime.getYear() == dbDateTime.withYear(nowDateTime.getYear()).getYear() && nowDateTime.getDayOfMonth() == dbDateTime.withYear(nowDateTime.getYear()).getDayOfMonth()) {
                // This is db's day in this month at midnight, so the interval below runs from that
                // midnight to now and counts 0 whole days.
                dateTime2 = dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear());
                // The year test above always holds, because db moved into now's year has now's
                // year, so only the day of month decides; withYear turns 29 February into the 28th
                // in other years.
                dateTime1 = nowDateTime;
                compareD = "D" + _context.getString(R.string.dday_compare_plus);
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforMonthly() - >>>>>>>>>>>>>>>>>>>>>> 1");
                compareSign = "+";
            } else {
                // 다음 기준일(이번 달 또는 다음 달)을 구한다
                if (isFirstDate(nowDateTime, dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear()))) {
                    // withMonthOfYear clamps to the month's last day, so a db on the 31st with now
                    // on 20 April counts to 30 April.
                    dateTime1 = dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear());
                    Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforMonthly() - >>>>>>>>>>>>>>>>>>>>>> 2_1");

                } else {
                    // Example: db 2024/01/20 and now 2024/03/25: 20 March has passed, so the
                    // target is 20 April, 26 days away, giving "-26".
                    dateTime1 = dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear()).plusMonths(1);
                    Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforMonthly() - >>>>>>>>>>>>>>>>>>>>>> 2_2");
                }
                compareD = "D" + _context.getString(R.string.dday_compare_minus);
                dateTime2 = nowDateTime;
            }
        } else {
            // Occurrences fall at midnight, as now does, so an occurrence on today's date is
            // today's and not passed.
            if (isFirstDate(nowDateTime, dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear()))) {
                dateTime1 = dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear());
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforMonthly() - >>>>>>>>>>>>>>>>>>>>>> 3_1");
            } else {
                //now가 기준일 뒤면 다음달
                dateTime1 = dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear()).plusMonths(1);
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforMonthly() - >>>>>>>>>>>>>>>>>>>>>> 3_2");
            }

            compareD = "D" + _context.getString(R.string.dday_compare_minus);
            dateTime2 = nowDateTime;
        }
        // In every branch dateTime2 is never after dateTime1, which Interval requires.
        AbstractInterval interval = new Interval(dateTime2, dateTime1);
        int interval_day;
        switch (_mode) {
            case "D":
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforMonthly() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                if (interval_day < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_day;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "W":
            // In this method W shares the plain weeks-and-days form of OW. Only
            // getDiffOfDateforDDay splits out years for W.
            case "OW":
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforMonthly() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_weekO = interval_day / 7;
                int interval_dayO = interval_day % 7;
                String interval_pDayO = interval_weekO + _context.getString(R.string.dday_week);
                interval_pDayO += interval_dayO + _context.getString(R.string.dday_day);
                if (interval_day < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_pDayO;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "M":
            // M shares OM's form here: for the "-26" example that is 0 months and 26 days.
            case "OM":
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_yearO = interval.toPeriod(PeriodType.yearMonthDay()).getYears();
                int interval_monthO = interval.toPeriod(PeriodType.yearMonthDay()).getMonths();
                int interval_dayO2 = interval.toPeriod(PeriodType.yearMonthDay()).getDays();
                String interval_year_monthO = interval_yearO * 12 + interval_monthO + _context.getString(R.string.dday_month);
                interval_year_monthO += interval_dayO2 + _context.getString(R.string.dday_day);
                if (interval_yearO < 1 && interval_monthO < 1 && interval_dayO2 < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_year_monthO;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            default:
                break;
        }
        // On the matching day dateTime1 is now itself, so the entry's date is today's midnight.
        targetDate = dateTime1;

        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforMonthly() - returnValue[0],returnValue[1],targetDate:" + returnValue[0] + "," + returnValue[1] + "," + targetDate);
        DdayEntry ddayEntry = new DdayEntry(returnValue[0], returnValue[1], targetDate);
        return ddayEntry;
    }

    public static DdayEntry getDiffOfDateforWeekly(Context _context, String _db, String _now, String _mode) {
        // Counts days from now to the next date that falls on db's weekday. _mode is not read, so
        // every mode gives a plain day count.
        String dayResult = "";
        String dayResult2 = "";
        String[] returnValue = new String[]{dayResult, dayResult2};
        DateTime targetDate = null;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateUtils.getDateTimePattern(_context));
        // db 기준 날짜 DateTime
        DateTime dbDateTime = formatter.parseDateTime(_db + " 00:00:00");
        // now 기준 날짜 DateTime
        DateTime nowDateTime = formatter.parseDateTime(_now).withTimeAtStartOfDay();

        DateTime dateTime1 = null, dateTime2;
        String compareD = "";
        String compareSign = "-";
        if (isFirstDate(dbDateTime, nowDateTime)) {
            // 일자 at Week
            int db_dayOfWeek = dbDateTime.getDayOfWeek();
            // Joda numbers weekdays from 1 (Monday) to 7 (Sunday).
            int now_dayOfWeek = nowDateTime.getDayOfWeek();

            // 오늘이 기준 요일과 같은 날이면 D+ 로 계산
            if (nowDateTime.getYear() == dbDateTime.withYear(nowDateTime.getYear()).getYear() && nowDateTime.getMonthOfYear() == dbDateTime.withYear(nowDateTime.getYear()).getMonthOfYear() && nowDateTime.getDayOfMonth() == dbDateTime.withYear(nowDateTime.getYear()).getDayOfMonth() && nowDateTime.getDayOfWeek() == dbDateTime.getDayOfWeek()) {
                // Reached only when now's month and day equal db's and today's weekday matches the
                // weekday of db's original date; then both ends are today and the count is 0 with
                // sign "+".
                dateTime2 = dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear()).withDayOfMonth(nowDateTime.getDayOfMonth());
                dateTime1 = nowDateTime;
                compareD = "D" + _context.getString(R.string.dday_compare_plus);
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforWeekly() - >>>>>>>>>>>>>>>>>>>>>> 1");
                compareSign = "+";
            } else {
                // dayGap is the forward distance from 0 to 6 days: now on Friday (5) and db on
                // Tuesday (2) gives 2 + (7 - 5) = 4.
                int dayGap = 0;
                // 다음 기준 요일까지 남은 일수
                if (now_dayOfWeek <= db_dayOfWeek) {
                    dayGap = db_dayOfWeek - now_dayOfWeek;
                    Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforWeekly() - >>>>>>>>>>>>>>>>>>>>>> 2_1");
                } else {
                    dayGap = db_dayOfWeek + (7 - now_dayOfWeek);
                    Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforWeekly() - >>>>>>>>>>>>>>>>>>>>>> 2_2");
                }

                // Taking year, month and day from now makes this now's date plus dayGap at
                // midnight. A gap of 0, when today is db's weekday on a different date, gives the
                // today label with "-0".
                dateTime1 = dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear()).withDayOfMonth(nowDateTime.getDayOfMonth()).plusDays(dayGap);
                compareD = "D" + _context.getString(R.string.dday_compare_minus);
                dateTime2 = nowDateTime;

            }
        } else {
            // A db after now uses the same gap rule, so db's own date is not waited for; only its
            // weekday counts.
            int dayGap = 0;
            // 다음 기준 요일까지 남은 일수
            int db_dayOfWeek = dbDateTime.getDayOfWeek();
            int now_dayOfWeek = nowDateTime.getDayOfWeek();
            if (now_dayOfWeek <= db_dayOfWeek) {
                dayGap = db_dayOfWeek - now_dayOfWeek;
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforWeekly() - >>>>>>>>>>>>>>>>>>>>>> 3_1");
            } else {
                dayGap = db_dayOfWeek + (7 - now_dayOfWeek);
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforWeekly() - >>>>>>>>>>>>>>>>>>>>>> 3_2");
            }
            Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforWeekly() - dayGap : " + dayGap);

            dateTime1 = dbDateTime.withYear(nowDateTime.getYear()).withMonthOfYear(nowDateTime.getMonthOfYear()).withDayOfMonth(nowDateTime.getDayOfMonth()).plusDays(dayGap);
            compareD = "D" + _context.getString(R.string.dday_compare_minus);
            dateTime2 = nowDateTime;
        }
        AbstractInterval interval = new Interval(dateTime2, dateTime1);
        int interval_day;
        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforWeekly() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
        interval_day = interval.toPeriod(PeriodType.days()).getDays();

        if (interval_day < 1) {
            returnValue[0] = _context.getString(R.string.dday_today);
        } else {
            returnValue[0] = compareD + interval_day;
        }
        returnValue[1] = compareSign + interval_day;
        targetDate = dateTime1;


        DdayEntry ddayEntry = new DdayEntry(returnValue[0], returnValue[1], targetDate);

        return ddayEntry;
    }

    public static DdayEntry getDiffOfDateforYearly(Context _context, String _db, String _now, String _mode) {
        // Counts from now to db's next anniversary on or after now, taking month and day from db
        // and the year from now or the year after. The modes work as in getDiffOfDateforMonthly,
        // and the entry's date is that anniversary, or now itself on the day.
        String dayResult = "";
        String dayResult2 = "";
        String[] returnValue = new String[]{dayResult, dayResult2};
        DateTime targetDate = null;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateUtils.getDateTimePattern(_context));
        // db 기준 날짜 DateTime
        DateTime dbDateTime = formatter.parseDateTime(_db + " 00:00:00");
        // now 기준 날짜 DateTime
        DateTime nowDateTime = formatter.parseDateTime(_now).withTimeAtStartOfDay();

        DateTime dateTime1 = null, dateTime2;
        String compareD = "";
        String compareSign = "-";
        if (isFirstDate(dbDateTime, nowDateTime)) {
            // 올해 기준일이 오늘과 같은 날이면 D+ 로 계산
            if (nowDateTime.getYear() == dbDateTime.withYear(nowDateTime.getYear()).getYear() && nowDateTime.getMonthOfYear() == dbDateTime.withYear(nowDateTime.getYear()).getMonthOfYear() && nowDateTime.getDayOfMonth() == dbDateTime.withYear(nowDateTime.getYear()).getDayOfMonth()) {
                // Reached when db's month and day fall on today; both ends are then today's
                // midnight, giving 0 days with sign "+". The year test always holds.
                dateTime2 = dbDateTime.withYear(nowDateTime.getYear());
                dateTime1 = nowDateTime;
                compareD = "D" + _context.getString(R.string.dday_compare_plus);
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearly() - >>>>>>>>>>>>>>>>>>>>>> 1");
                compareSign = "+";
            } else {
                //올해 기준일이 지났으면 내년 기준일을 사용한다.
                if (isFirstDate(nowDateTime, dbDateTime.withYear(nowDateTime.getYear()))) {
                    dateTime1 = dbDateTime.withYear(nowDateTime.getYear());
                    Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearly() - >>>>>>>>>>>>>>>>>>>>>> 2_1");
                } else {
                    // Example: db 1990/05/10 and now 2024/06/01: 10 May 2024 has passed, so the
                    // target is 2025/05/10, 343 days away; M and OM show 11 months and 9 days.
                    // withYear moves 29 February to the 28th in other years.
                    dateTime1 = dbDateTime.withYear(nowDateTime.getYear()).plusYears(1);
                    Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearly() - >>>>>>>>>>>>>>>>>>>>>> 2_2");
                }
                compareD = "D" + _context.getString(R.string.dday_compare_minus);
                dateTime2 = nowDateTime;
            }
        } else {
            // As in the monthly method, a db after now still counts to the anniversary in now's
            // year or the next one, not to db itself.
            if (isFirstDate(nowDateTime, dbDateTime.withYear(nowDateTime.getYear()))) {
                dateTime1 = dbDateTime.withYear(nowDateTime.getYear());
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearly() - >>>>>>>>>>>>>>>>>>>>>> 3_1");
            } else {
                dateTime1 = dbDateTime.withYear(nowDateTime.getYear()).plusYears(1);
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearly() - >>>>>>>>>>>>>>>>>>>>>> 3_2");
            }

            compareD = "D" + _context.getString(R.string.dday_compare_minus);
            dateTime2 = nowDateTime;
        }
        AbstractInterval interval = new Interval(dateTime2, dateTime1);
        int interval_day;
        switch (_mode) {
            case "D":
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearly() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                if (interval_day < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_day;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "W":
            case "OW":
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearly() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_weekO = interval_day / 7;
                int interval_dayO = interval_day % 7;
                String interval_pDayO = interval_weekO + _context.getString(R.string.dday_week);
                interval_pDayO += interval_dayO + _context.getString(R.string.dday_day);
                if (interval_day < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_pDayO;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "M":
            case "OM":
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_yearO = interval.toPeriod(PeriodType.yearMonthDay()).getYears();
                int interval_monthO = interval.toPeriod(PeriodType.yearMonthDay()).getMonths();
                int interval_dayO2 = interval.toPeriod(PeriodType.yearMonthDay()).getDays();
                String interval_year_monthO = interval_yearO * 12 + interval_monthO + _context.getString(R.string.dday_month);
                interval_year_monthO += interval_dayO2 + _context.getString(R.string.dday_day);
                if (interval_yearO < 1 && interval_monthO < 1 && interval_dayO2 < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_year_monthO;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            default:
                break;
        }
        targetDate = dateTime1;
        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearly() - returnValue[0],returnValue[1],targetDate:" + returnValue[0] + "," + returnValue[1] + "," + targetDate);
        DdayEntry ddayEntry = new DdayEntry(returnValue[0], returnValue[1], targetDate);
        return ddayEntry;
    }

    /**
     * Works like getDiffOfDateforYearly, except that db is a lunar date converted to solar
     * separately for each year it is compared in.
     */
    public static DdayEntry getDiffOfDateforYearlyLunar(Context _context, String _db, String _now, String _mode) {
        // _db holds a lunar month and day in the app pattern, so it must also parse as a Gregorian
        // date: a lunar day 30 in a month with fewer solar days throws, and calculateDDay turns
        // that into null. Each occurrence is converted in its own year, so the solar target shifts
        // from year to year.
        String dayResult = "";
        String dayResult2 = "";
        String[] returnValue = new String[]{dayResult, dayResult2};
        DateTime targetDate = null;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(DateUtils.getDateTimePattern(_context));
        // db 기준 날짜 DateTime
        DateTime lunarDbDateTime = formatter.parseDateTime(_db + " 00:00:00");
        // now 기준 날짜 DateTime
        DateTime nowDateTime = formatter.parseDateTime(_now).withTimeAtStartOfDay();

        DateTime dateTime1 = null, dateTime2;
        String compareD = "";
        String compareSign = "-";

        // 음력 기준일을 양력으로 변환해서 비교한다
        DateTime dbDateTime = getChineseLunarToSolarDateTime(_context, lunarDbDateTime);
        // dbDateTime, the solar date of the lunar date in its own year, only decides which branch
        // runs; the targets are recomputed from lunarDbDateTime with now's year or the next year.
        if (isFirstDate(dbDateTime, nowDateTime)) {
            // 올해 음력 기준일의 양력 날짜가 오늘인지 비교한다
            DateTime thisYearDateTime = getChineseLunarToSolarDateTime(_context, lunarDbDateTime.withYear(nowDateTime.getYear()));
            // Full solar dates are compared, because this year's conversion can land on any solar
            // day.
            if (nowDateTime.getYear() == thisYearDateTime.getYear() && nowDateTime.getMonthOfYear() == thisYearDateTime.getMonthOfYear() && nowDateTime.getDayOfMonth() == thisYearDateTime.getDayOfMonth()) {
                dateTime2 = thisYearDateTime;
                dateTime1 = nowDateTime;
                compareD = "D" + _context.getString(R.string.dday_compare_plus);
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearlyLunar() - >>>>>>>>>>>>>>>>>>>>>> 1");
                compareSign = "+";
            } else {
                //올해 음력 기준일이 지났으면 내년 음력 기준일을 양력으로 변환해서 사용한다.
                if (isFirstDate(nowDateTime, getChineseLunarToSolarDateTime(_context, lunarDbDateTime.withYear(nowDateTime.getYear())))) {
                    // This year's date is converted again here after the test above converted it,
                    // so this path calls parseCalendarDate three times.
                    dateTime1 = getChineseLunarToSolarDateTime(_context, lunarDbDateTime.withYear(nowDateTime.getYear()));
                    Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearlyLunar() - >>>>>>>>>>>>>>>>>>>>>> 2_1");
                } else {
                    // plusYears(1) advances the lunar year, so next year's solar date comes from
                    // next year's lunar calendar.
                    dateTime1 = getChineseLunarToSolarDateTime(_context, lunarDbDateTime.withYear(nowDateTime.getYear()).plusYears(1));
                    Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearlyLunar() - >>>>>>>>>>>>>>>>>>>>>> 2_2");
                }

                compareD = "D" + _context.getString(R.string.dday_compare_minus);
                dateTime2 = nowDateTime;
            }
        } else {
            if (isFirstDate(nowDateTime, getChineseLunarToSolarDateTime(_context, lunarDbDateTime.withYear(nowDateTime.getYear())))) {
                dateTime1 = getChineseLunarToSolarDateTime(_context, lunarDbDateTime.withYear(nowDateTime.getYear()));
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearlyLunar() - >>>>>>>>>>>>>>>>>>>>>> 3_1");
            } else {
                dateTime1 = getChineseLunarToSolarDateTime(_context, lunarDbDateTime.withYear(nowDateTime.getYear()).plusYears(1));
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearlyLunar() - >>>>>>>>>>>>>>>>>>>>>> 3_2");
            }

            compareD = "D" + _context.getString(R.string.dday_compare_minus);
            dateTime2 = nowDateTime;
        }
        AbstractInterval interval = new Interval(dateTime2, dateTime1);
        int interval_day;
        switch (_mode) {
            case "D":
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearlyLunar() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                if (interval_day < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_day;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "W":
            case "OW":
                Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearlyLunar() - interval.toPeriod(PeriodType.days()).getDays() : " + interval.toPeriod(PeriodType.days()).getDays());
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_weekO = interval_day / 7;
                int interval_dayO = interval_day % 7;
                String interval_pDayO = interval_weekO + _context.getString(R.string.dday_week);
                interval_pDayO += interval_dayO + _context.getString(R.string.dday_day);
                if (interval_day < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_pDayO;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            case "M":
            case "OM":
                interval_day = interval.toPeriod(PeriodType.days()).getDays();
                int interval_yearO = interval.toPeriod(PeriodType.yearMonthDay()).getYears();
                int interval_monthO = interval.toPeriod(PeriodType.yearMonthDay()).getMonths();
                int interval_dayO2 = interval.toPeriod(PeriodType.yearMonthDay()).getDays();
                String interval_year_monthO = interval_yearO * 12 + interval_monthO + _context.getString(R.string.dday_month);
                interval_year_monthO += interval_dayO2 + _context.getString(R.string.dday_day);
                if (interval_yearO < 1 && interval_monthO < 1 && interval_dayO2 < 1) {
                    returnValue[0] = _context.getString(R.string.dday_today);
                } else {
                    returnValue[0] = compareD + interval_year_monthO;
                }
                returnValue[1] = compareSign + interval_day;
                break;
            default:
                break;
        }
        targetDate = dateTime1;
        Logger.logInfo("DateUtils", "DDAY", "getDiffOfDateforYearlyLunar() - returnValue[0],returnValue[1],targetDate:" + returnValue[0] + "," + returnValue[1] + "," + targetDate);
        DdayEntry ddayEntry = new DdayEntry(returnValue[0], returnValue[1], targetDate);
        return ddayEntry;
    }

    /**
     * 첫번째 파라미터의 날짜가 두번째 파라미터의 날짜보다 이르거나 같은지 여부를 체크한다.
     */
    public static boolean isFirstDate(DateTime first, DateTime second) {

        // Every branch choice in the getDiffOfDatefor* methods depends on this; two midnights of
        // the same day return true.
        boolean isFirst = first.isAfter(second) ? false : true;

        Logger.logInfo("DateUtils", "DDAY", "isFirstDate() - isDbFirst : " + isFirst);

        return isFirst;
    }
}
