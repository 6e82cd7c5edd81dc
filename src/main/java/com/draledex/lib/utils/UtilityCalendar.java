package com.draledex.lib.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.draledex.lib.data.live.Live;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Lookups in the device calendar.
 */
public class UtilityCalendar {

    /**
     * Whether the device calendar holds an event with the live's title that starts when the live
     * starts. The live's dates are read as the live list reads them, in the device's time zone.
     * False when the calendar cannot be read.
     */
    public static boolean isLiveEventInCalendar(Context context, Live live) {
        try {
            long start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.FRANCE).parse(live.mStartDate).getTime();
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
        } catch (ParseException | SecurityException e) {
            return false;
        }
    }
}
