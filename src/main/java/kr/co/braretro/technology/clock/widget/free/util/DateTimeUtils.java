/*
 * Static helpers that format the current time, convert between epoch milliseconds, Unix seconds
 * and date strings, and build strings for the start and end of a month. The string conversions
 * create a new SimpleDateFormat on every call, with the default locale and time zone;
 * getDateString instead uses Android's DateFormat. The yyyyMMddHHmmss form links several methods:
 * getStartDate and getLastDate build strings in that form, and dateStringToUnixTimeStamp(String)
 * parses it. Each parse method logs a ParseException and returns 0 instead of throwing.
 */
package kr.co.braretro.technology.clock.widget.free.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils extends DateUtils {
    public static final String TAG = "DateTimeUtils";

    private static final int ONE_MONTH_AGO = 1;
    private static final int TWO_MONTH_AGO = 2;
    private static final int THREE_MONTH_AGO = 3;
    private static final int SIX_MONTH_AGO = 4;
    private static final int NOW_MONTH = 0;
    private static final int ONE_YEAR_AGO = 5;

    // format: 0 = 12-hour, 1 = 24-hour
    public static String getTimeString(int format) {
        Date nowDate = new Date(getCurrentTimeMillis());
        // This pattern is the fallback, so any format value other than 0 or 1 also gives 24-hour
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        if (format == 0) {
            sdf = new SimpleDateFormat("hh:mm");
        } else if (format == 1) {
            sdf = new SimpleDateFormat("HH:mm");
        }

        return sdf.format(nowDate);
    }

    public static String getNoonString(int format) {
        String noon = "";
        Date nowDate = new Date(getCurrentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("a");

        // Pattern "a" yields the AM/PM marker. Only format 0 fills it in, so 24-hour mode returns
        // an empty string.
        if (format == 0) {
            noon = sdf.format(nowDate);
        }

        return noon;
    }

    public static String getDateString() {
        // The time is read directly from System.currentTimeMillis rather than from
        // getCurrentTimeMillis, with the pattern giving the short weekday, the full month name and
        // a two-digit day.
        String date = DateFormat.format("EEE, MMMM dd", System.currentTimeMillis()).toString();
        Log.d(TAG, "getDate date: " + date);
        return date;
    }

    public static String timeMillisToYearString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");

        return sf.format(d);
    }

    public static String timeMillisDateString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy MM/dd HH:mm");

        return sf.format(d);
    }

    public static String timeMillisToMonthString(long time) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");

        return sf.format(d);
    }

    /**
     * time을 형식에 맞춰서 String으로 변환하여 준다.
     */
    public static String timeMillisToDateString(long time, String format) {
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(format);

        return sf.format(d);
    }

    /**
     * 날짜를 yyyyMMddHHmmss 형식의 String으로 변환한다.
     * ex) 20150512173000 -> 2015년05월12일 17시30분00초
     */
    public static String getReceiptMessageForm(Date date) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
        return sd.format(date);
    }

    /**
     * Calendar를 이용해서 현재 시간을 밀리세컨드로 get하기.
     * @return 현재 시간 millis
     */
    public static long getCurrentTimeMillis() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * Number of years ago since now.
     * @return number of year's time millis
     */
    public static long getYearsAgoTimeMillis(int yearsAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -yearsAgo);

        return cal.getTimeInMillis();
    }

    public static long getTimeInMillis(int year, int month, int day, int hourOfDay, int minute,
            int second) {
        Calendar cal = Calendar.getInstance();
        // month is 1-based here and Calendar's is 0-based, so 5 becomes May.
        cal.set(year, month - 1, day, hourOfDay, minute, second);
        // Calendar.getInstance carries the current milliseconds, so clearing them makes equal
        // arguments always give the same result.
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Keeps today's date and changes only the time of day.
     */
    public static long getTimeInMillis(int hourOfDay, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        // Date fields are left as they are, so there is no rollover: at 15:00, calling with 9, 0,
        // 0 gives 09:00 today, which is already in the past.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * TimeMillis to UnixTimeStamp.
     * @param timeMillis
     * @return UnixTimeStamp
     */
    public static long timeMillisToUnixTimeStamp(long timeMillis) {
        // Integer division truncates toward zero, so 1999 ms gives 1, not 2.
        return timeMillis / 1000;
    }

    /**
     * UnixTimeStamp to TimeMillis.
     * @param unixTimeStamp
     * @return timeMillis
     */
    public static long unixTimeStampToTimeMillis(long unixTimeStamp) {
        // The multiplication is done in long arithmetic because unixTimeStamp is a long.
        long timeMillis = 1000 * unixTimeStamp;

        return timeMillis;
    }

    public static long dateStringToUnixTimeStamp(String dateString) {
        long unixTime = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
            Date d = simpleDateFormat.parse(dateString);
            // On a parse failure, unixTime keeps its initial 0, which is the same value a real
            // epoch-zero date would give.
            unixTime = d.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return unixTime;
    }

    public static long dateStringToUnixTimeStamp(String format, String date) {
        long unixTime = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        try {
            Date d = simpleDateFormat.parse(date);
            // Same as the fixed-format overload, except the caller supplies the pattern, and the
            // result is 0 when parsing fails.
            unixTime = d.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return unixTime;
    }

    public static long dateStringToTimeMillis(String format, String date) {
        long timeMillis = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        try {
            Date d = simpleDateFormat.parse(date);
            // Keeps full milliseconds instead of dividing by 1000, and the result is 0 when
            // parsing fails.
            timeMillis = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

    /**
     * 특정 월에 시작하는 시작날짜를 구하는 함수.
     */
    public static String getStartDate(String monthString) {
        String startDay = "01";
        String startHour = "00";
        String startMin = "00";
        String startSec = "00";

        // Plain concatenation: "201505" becomes "20150501000000", the yyyyMMddHHmmss form that
        // dateStringToUnixTimeStamp parses.
        String startDate = monthString + startDay + startHour + startMin + startSec;

        return startDate;
    }

    /**
     * 특정 월에 마지막 날짜를 구하는 함수.
     */
    public static String getLastDate(String monthlyString) {
        // monthlyString is "yyyyMM" and needs digits at positions 0–5, otherwise substring or
        // parseInt throws.
        int month = Integer.parseInt(monthlyString.substring(4, 6));
        Calendar cal = Calendar.getInstance();
        // clear resets every field first, so only the given year and month decide the month
        // length, with no time of day left over from now.
        cal.clear();
        cal.set(Integer.parseInt(monthlyString.substring(0, 4)), month - 1, 1);
        // getActualMaximum is at least 28, so endDay always has two digits and needs no zero
        // padding.
        String endDay = String.valueOf(cal.getActualMaximum(Calendar.DATE));
        String endHour = "23";
        String endMin = "59";
        String endSec = "59";

        // For "201502", month is 2, the calendar is set to 1 February 2015 and the maximum is 28,
        // which gives "20150228235959".
        String endDate = monthlyString + endDay + endHour + endMin + endSec;
        return endDate;
    }

    /**
     * Returns the two-digit last day of the month that lies the given number of months
     * after the current month. For example, 1 during January gives "28" or "29".
     */
    public static String getDayOfMonth(int months) {
        Date toDay = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(toDay);

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        // add keeps the day within the target month, so 31 January plus one month lands on 28 or
        // 29 February before the date is moved to that month's maximum.
        cal.add(Calendar.MONTH, months);
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));

        String day = timeMillisToDateString(cal.getTimeInMillis(), "dd");

        return day;
    }

    public static long getTimeDiff(long date) {
        long curTime = getCurrentTimeMillis();
        // The absolute value makes the result the same whether date lies in the past or the
        // future.
        return Math.abs(curTime - date);
    }

    public static long getTimeDiff(long date1, long date2) {
        // The order of the arguments does not matter, since the absolute difference is returned.
        return Math.abs(date1 - date2);
    }
}
