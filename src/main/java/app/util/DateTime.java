/*
 * Wraps a mutable Calendar and mirrors its date and time in int fields, which refreshFields
 * recopies after each construction, add and format. Values can come from now, a Calendar, a
 * "yyyy-MM-dd HH:mm:ss" string or a yyyyMMdd / yyyyMMddHHmmss number. They go back out as text,
 * Date or that number. The number 0 builds an empty value that prints as "" and converts back to
 * 0.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTime {
    private int year;
    /**
     * Month is 1-based here, unlike Calendar.MONTH, so May is 5.
     */
    private int month;
    private int day;
    private int dayOfYear;
    /**
     * Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday.
     */
    private int weekDay;
    private int hour;
    private int minute;
    private int second;
    /**
     * Set only by the long constructor for 0; the calendar then stays at the creation time, and
     * getDate and secondsBetween do not check this flag.
     */
    private boolean empty = false;

    /**
     * Adds the current default-zone offset to now; UTC+2 gives now plus 7200.
     */
    public static int getLocalSeconds() {
        return getNowSeconds() + getTimeZoneOffsetSeconds();
    }

    /**
     * style is a DateFormat style constant such as DateFormat.SHORT, and the text follows the
     * default locale.
     */
    public static String formatDate(DateTime dt, int style) {
        DateFormat fmt = DateFormat.getDateInstance(style);
        return fmt.format(dt.getDate());
    }

    public static String formatTime(DateTime dt, int style) {
        DateFormat fmt = DateFormat.getTimeInstance(style);
        return fmt.format(dt.getDate());
    }

    /**
     * Offset at this instant, so daylight saving is included; a zone at UTC-5 gives -18000.
     */
    public static int getTimeZoneOffsetSeconds() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offsetMillis = tz.getOffset(now.getTime());
        return offsetMillis / 1000;
    }

    public static int getNowSeconds() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long timeInMillis = calendar.getTimeInMillis();
        return (int)(timeInMillis / 1000);
    }

    private void refreshFields()
    {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public DateTime() {
        calendar = Calendar.getInstance();
        refreshFields();
    }

    public DateTime(Calendar cal) {
        calendar = cal;
        refreshFields();
    }

    /**
     * Parts are split on the space, then on "-" and ":", and a missing or unparsable part becomes
     * 0, so "2021-05-04" alone gives midnight. The millisecond field is not set and keeps its
     * value from Calendar.getInstance().
     */
    public DateTime(String text) {
        //YYYY-mm-dd HH:MM:SS
        calendar = Calendar.getInstance();
        String date = StringUtil.splitAt(text," ",0);
        String time = StringUtil.splitAt(text," ",1);

        calendar.set(Calendar.YEAR, StringUtil.parseIntOrZero(StringUtil.splitAt(date, "-", 0)));
        calendar.set(Calendar.MONTH, StringUtil.parseIntOrZero(StringUtil.splitAt(date, "-", 1)) - 1);
        calendar.set(Calendar.DATE, StringUtil.parseIntOrZero(StringUtil.splitAt(date, "-", 2)));

        calendar.set(Calendar.HOUR_OF_DAY, StringUtil.parseIntOrZero(StringUtil.splitAt(time, ":", 0)));
        calendar.set(Calendar.MINUTE, StringUtil.parseIntOrZero(StringUtil.splitAt(time, ":", 1)));
        calendar.set(Calendar.SECOND, StringUtil.parseIntOrZero(StringUtil.splitAt(time, ":", 2)));

        refreshFields();
    }

    // accept: 20210504, 20210504145300, 0
    public DateTime(long value) {
        calendar = Calendar.getInstance();
        if (value == 0)
        {
            empty = true;
            return;
        }

        String str;
        // Values below 100000000 have at most 8 digits and are read as a date at 00:00:00:
        // 20210504 pads to "20210504000000", while 20210504145300 is used as is.
        if (value / 100000000 == 0)
        {
            // short date
            str = String.format("%08d000000", value);
        } else {
            // long datetime, 14 digits
            str = String.format("%014d", value);
        }

        calendar.set(Calendar.YEAR, StringUtil.parseIntOrZero(StringUtil.substring(str,0,4)));
        // Offsets follow yyyyMMddHHmmss; "05" at offset 4 gives month 5, stored as Calendar.MONTH
        // 4.
        calendar.set(Calendar.MONTH, StringUtil.parseIntOrZero(StringUtil.substring(str,4,2)) - 1);
        calendar.set(Calendar.DATE, StringUtil.parseIntOrZero(StringUtil.substring(str,6,2)));

        calendar.set(Calendar.HOUR_OF_DAY, StringUtil.parseIntOrZero(StringUtil.substring(str,8,2)));
        calendar.set(Calendar.MINUTE, StringUtil.parseIntOrZero(StringUtil.substring(str,10,2)));
        calendar.set(Calendar.SECOND, StringUtil.parseIntOrZero(StringUtil.substring(str,12,2)));

        refreshFields();
    }

    /**
     * Changes this object in place and returns it for chaining; field is a Calendar field
     * constant.
     */
    public DateTime add(int field, int amount) {
        calendar.add(field, amount);
        refreshFields();
        return this;
    }

    @Override
    public DateTime clone() {
        // Copies the calendar so later add calls on either object leave the other unchanged; the
        // empty flag is not carried over.
        return new DateTime((Calendar) calendar.clone());
    }

    /**
     * This time minus cal's, so the result is positive when this one is later; the division
     * truncates, so 1999 ms gives 1.
     */
    public int secondsBetween(Calendar cal) {
        long milliSecs1 = calendar.getTimeInMillis();
        long milliSecs2 = cal.getTimeInMillis();
        long diff = milliSecs1 - milliSecs2;
        return (int)(diff / 1000);
    }

    public int secondsBetweenDate(DateTime date) {
        return secondsBetween(date.getCalendar());
    }

    public String format(String format) {
        return formatWithLocale(format, null);
    }

    public String formatWithLocale(String format, Locale locale) {
        if (empty) {
            return "";
        }

        refreshFields();

        SimpleDateFormat sdf = locale == null ? new SimpleDateFormat(format) : new SimpleDateFormat(format, locale);
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns the live calendar, not a copy, so changes made through it reach this object's fields
     * only at the next add or format call.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public long toNumber() {
        if (empty) {
            return 0;
        }
        // Same layout the long constructor reads, so 2021-05-04 14:53:00 gives 20210504145300.
        String str = formatWithLocale("yyyyMMddHHmmss", null);
        return Long.parseLong(str);
    }

    public Date getDate()
    {
        return calendar.getTime();
    }

    @Override
    public String toString() {
        if (empty) {
            return "";
        }
        return format("yyyy-MM-dd HH:mm:ss");
    }

    private Calendar calendar;
}
