package com.draledex.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.draledex.lib.data.live.Live;

/**
 * Lookups in the device calendar.
 */
public class UtilityCalendar {

    /**
     * Whether the device calendar holds an event with the live's title that starts when the live
     * starts. The live's start is read in the server's time zone, as the live list reads it when it
     * adds the event. False when the calendar cannot be read.
     */
    public static boolean isLiveEventInCalendar(Context context, Live live) {
        try {
            long start = Long.parseLong(UtilDate.getTimeStampStringFromIsoServer(live.mStartDate, context));
            Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                    new String[]{CalendarContract.Events._ID},
                    CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ? AND "
                            + CalendarContract.Events.DELETED + " = 0",
                    new String[]{live.mTitle, String.valueOf(start)},
                    null);
            if (cursor == null) {
                return false;
            }
            boolean found = cursor.getCount() > 0;
            cursor.close();
            return found;
        } catch (SecurityException e) {
            return false;
        }
    }
}
