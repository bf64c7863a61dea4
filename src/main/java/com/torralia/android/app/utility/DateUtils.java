/*
 * Converts epoch-millisecond values into display strings and back. It produces relative "ago" text
 * for chat messages, day names, clock times and day-plus-time labels, and parses compact
 * year-month-day strings. Each formatter builds a new SimpleDateFormat per call, so it uses the
 * default locale and time zone at that moment.
 */
package com.torralia.android.app.utility;

import com.torralia.android.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils
{
    /* Private Static Field(s) ----------------------------------------------------------------- */
    private static final String ICALENDAR_PATTERN = "yyyyMMdd";
    private static final String DAY_PATTERN = "EEE";
    private static final String TIME_PATTERN = "h:mm a";
    private static final String DAYTIME_PATTERN = "MMM d hh:mm a";

    private static final int TO_SECONDS = 1000;
    private static final int TO_MINUTES = 60;
    private static final int TO_HOURS = 60;
    private static final int TO_DAYS = 24;

    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    public static final long DAY_OFFSET = (long) TO_SECONDS * TO_MINUTES * TO_HOURS * TO_DAYS;

    /* Private constructor prevents this class from being instantiated! */
    private DateUtils() { }

    /**
     * Steps down through units by integer division and picks the first unit whose count is under
     * its next limit. For 125,000 ms, 125 s is not under 60, but 2 min is, so the minutes string
     * gets "2". For 90,000,000 ms it goes 90,000 s, 1,500 min, then 25 h, which is not under 24,
     * so days = 1 and the singular day string is used; only days above 1 use the plural.
     */
    public static String getChatMessageTime(long timeAgoMilliseconds)
    {
        String chatMessageTime;

        long seconds = timeAgoMilliseconds / TO_SECONDS;
        if(seconds < TO_MINUTES)
        {
            chatMessageTime = Utils.getString(R.string.text_seconds_ago, String.valueOf(seconds));
        }
        else
        {
            long minutes = seconds / TO_MINUTES;
            // TO_MINUTES doubles as minutes-per-hour here, since both are 60.
            if(minutes < TO_MINUTES)
            {
                chatMessageTime = Utils.getString(R.string.text_minutes_ago,
                                                  String.valueOf(minutes));
            }
            else
            {
                long hours = minutes / TO_MINUTES;
                if(hours < TO_DAYS)
                {
                    chatMessageTime = Utils.getString(R.string.text_hours_ago,
                                                      String.valueOf(hours));
                }
                else
                {
                    long days = hours / TO_DAYS;
                    String stringDays = String.valueOf(days);
                    chatMessageTime = (days > 1) ? Utils.getString(R.string.text_days_ago,
                                                                   stringDays)
                            : Utils.getString(R.string.text_day_ago, stringDays);
                }
            }
        }

        return chatMessageTime;
    }

    public static long getTimeDifferenceFromNow(long timeInMillis)
    {
        // Positive for past times, negative for future ones.
        return new Date().getTime() - timeInMillis;
    }

    public static String getDayName(long timeInMilliseconds)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_PATTERN);
        return sdf.format(new Date(timeInMilliseconds));
    }

    public static String getDayTime(long timeInMilliseconds)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DAYTIME_PATTERN);
        return sdf.format(new Date(timeInMilliseconds));
    }

    public static String getTime(long timeInMilliseconds)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN);
        // Lowercasing turns the AM/PM marker into am/pm, giving text like 3:05 pm.
        return sdf.format(new Date(timeInMilliseconds)).toLowerCase();
    }

    public static long getTimeNowInSeconds()
    {
        long time = new Date().getTime();
        return time / TO_SECONDS;
    }

    public static long getCalendarTime(String dateTime)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(ICALENDAR_PATTERN);
        // -1 is returned when the text does not match yyyyMMdd; a successful parse gives midnight
        // of that day in the default time zone.
        long time = -1;
        try
        {
            time = sdf.parse(dateTime).getTime();
        }
        catch(ParseException ex)
        {
            ex.printStackTrace();
        }

        return time;
    }
}
