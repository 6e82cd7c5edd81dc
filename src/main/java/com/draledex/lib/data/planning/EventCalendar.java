package com.draledex.lib.data.planning;

import java.util.Date;

/**
 * An event of the device calendar, compared with the lives by title and dates.
 */
public class EventCalendar {

    public String mName;
    public Date mStartDate;
    public Date mEndDate;
}
