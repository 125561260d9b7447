/*
 * Formats and parses timestamps and reports the JVM's local time zone. A single shared
 * SimpleDateFormat, with pattern yyyy-MM-dd'T'HH:mm:ssX and the UTC zone, backs getDate and
 * toDate. Those methods are synchronized on the class, so calls to the shared formatter run one at
 * a time.
 */
package com.elnoto.libraries.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class DateUtils {

    private static Logger log = Logger.getLogger(DateUtils.class.getName());

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");

    static{
        // Because of this zone, formatted dates always carry a zero offset, which the X pattern
        // letter prints as Z.
        DateUtils.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * @return Date in String format
     */
    public static String getDate(){
        java.util.Date date = new java.util.Date();
        // This goes through the synchronized overload, so it shares the formatter under the same
        // lock.
        return getDate(date);
    }

    /**
     * @param date
     * @return Date in String format
     */
    public synchronized static String getDate(Date date){
        return DateUtils.dateFormat.format(date);
    }

    /** Converts timestamp in string format: yyyy-MM-dd'T'HH:mm:ssX to Date
     * @param timeStamp
     * @return Date
     */
    public synchronized static Date toDate(String timeStamp) throws ParseException {
        return DateUtils.dateFormat.parse(timeStamp);
    }

    /** Converts timestamp in string format: yyyy-MM-dd HH:mm:ss to Date
     * @param timeStamp yyyy-MM-dd HH:mm:ss
     * @return Date
     */
    public synchronized static Date toNewDate(String timeStamp) throws ParseException {
        // Uses a fresh formatter on each call. It parses in the JVM default time zone rather than
        // UTC, because the pattern has no zone field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(timeStamp);
    }

    public synchronized static long getTimezoneOffsetInMs() {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();

        // The raw offset leaves out daylight saving, so it gives the standard offset even in
        // summer.
        return tz.getRawOffset();
    }

    public synchronized static String getTimezoneID() {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();

        return tz.getID();
    }

    public static long secondsBetweenDates(Date date1, Date date2) {
        long msecs1 = date1.getTime();
        long msecs2 = date2.getTime();

        // Division truncates toward zero. For 1000 ms and 3500 ms the difference is -2500, which
        // gives -2 and then 2 after Math.abs.
        long secondsbetween = (msecs1-msecs2)/1000;

        return Math.abs(secondsbetween);
    }
}
