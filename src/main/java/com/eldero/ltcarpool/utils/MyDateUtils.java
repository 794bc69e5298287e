/*
 * Reads calendar fields from a Date and formats the current time, all in the device's default time
 * zone and locale. Each getter builds a fresh Calendar through of, so calls share no state and may
 * run on any thread.
 */
package com.eldero.ltcarpool.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDateUtils {

    private static Calendar of(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    public static int getYear(Date date) {
        return of(date).get(Calendar.YEAR);
    }

    /** 1..12 */
    public static int getMonth(Date date) {
        return of(date).get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return of(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour24(Date date) {
        return of(date).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return of(date).get(Calendar.MINUTE);
    }

    /**
     * The pattern uses SimpleDateFormat syntax, and a malformed pattern throws
     * IllegalArgumentException.
     */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
