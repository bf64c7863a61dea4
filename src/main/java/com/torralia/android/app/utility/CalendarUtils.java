/*
 * Writes events into the device calendar through the calendar content provider, and can mark a
 * calendar row as synced and visible. addEvent builds one row of event columns, maps the free-text
 * status through getStatus, and inserts it into the calendar whose row id is DEFAULT_CALENDAR. It
 * uses the application context from AppController.
 */
package com.torralia.android.app.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.torralia.android.app.AppController;

import java.util.TimeZone;

public final class CalendarUtils
{
    /* Private Static Field(s) ----------------------------------------------------------------- */
    private static final int DEFAULT_CALENDAR = 1;

    /* Private constructor prevents this class from being instantiated! */
    private CalendarUtils() { }

    public static void addEvent(String title, String status, String description,
                                String location, long startDate, long endDate)
    {
        Context context = AppController.getContext();
        ContentResolver cr = context.getContentResolver();
        TimeZone timeZone = TimeZone.getDefault();

        ContentValues calEvent = new ContentValues();
        // Start and end are epoch milliseconds; the provider also expects a time zone for timed
        // events, so the device's default zone ID is stored with them.
        calEvent.put(CalendarContract.Events.DTSTART, startDate);
        calEvent.put(CalendarContract.Events.DTEND, endDate);
        calEvent.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
        calEvent.put(CalendarContract.Events.TITLE, title);
        calEvent.put(CalendarContract.Events.STATUS, getStatus(status));
        calEvent.put(CalendarContract.Events.DESCRIPTION, description);
        calEvent.put(CalendarContract.Events.EVENT_LOCATION, location);
        calEvent.put(CalendarContract.Events.CALENDAR_ID, DEFAULT_CALENDAR);

        // The Uri of the new event row that insert returns is discarded here.
        cr.insert(CalendarContract.Events.CONTENT_URI, calEvent);
    }

    private static int getStatus(String status)
    {
        int eventStatus = CalendarContract.Events.STATUS_TENTATIVE;
        // Matching is exact and case-sensitive: only "CONFIRMED" and "CANCELED" change the result,
        // so "confirmed" or any other text stays tentative; a null status throws
        // NullPointerException.
        if(status.equals("CONFIRMED"))
        {
            eventStatus = CalendarContract.Events.STATUS_CONFIRMED;
        }
        else if(status.equals("CANCELED"))
        {
           eventStatus = CalendarContract.Events.STATUS_CANCELED;
        }

        return eventStatus;
    }

    private static void syncCalendar(Context context, String id)
    {
        ContentResolver cr = context.getContentResolver();
        ContentValues calValues = new ContentValues();

        calValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calValues.put(CalendarContract.Calendars.VISIBLE, 1);

        // id must be a decimal number; otherwise Long.parseLong throws NumberFormatException
        // before any update is made.
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI,
                                             Long.parseLong(id));
        cr.update(uri, calValues, null, null);
    }
}
