package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Small pure-Java helpers for date and time arithmetic.
 */
public abstract class DateUtils {

    /** Snapshot of "now". Convenience over {@code new Date()}. */
    public static Date now() {
        return new Date();
    }

    /**
     * Returns the current {@link Date} rounded to the nearest second.
     */
    public static Date nowRounded() {
        Date now = now();
        // Rounds half up to the second. 1499 ms becomes 1000, and 1500 becomes 2000.
        now.setTime(((now.getTime() + 500L) / (1000L)) * 1000L);
        return now;
    }

    /** {@link Calendar} with the JVM-default locale and timezone, set to
     * {@code date}. */
    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Time elapsed between two {@link Date}s, in the given unit. */
    public static long elapsed(Date from, Date to, TimeUnit unit) {
        // The result is negative when to is before from. Conversion truncates, so 1999 ms gives 1
        // second.
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }

    /** True when {@code a} falls on the same calendar day as {@code b} in the JVM-default TZ. */
    public static boolean isSameDay(Date a, Date b) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits consistent for the comparison.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(a).equals(format.format(b));
    }

    /** True when {@code date} falls on today in the JVM-default TZ. */
    public static boolean isToday(Date date) {
        return isSameDay(new Date(), date);
    }

    /**
     * True when {@code date} falls on the calendar day before today in the
     * JVM-default TZ.
     */
    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over the year boundary (Jan 1 becomes Dec 31), which is why
        // YEAR is compared too.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        return yesterday.get(Calendar.YEAR) == target.get(Calendar.YEAR)
            && yesterday.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }
}
