/*
 * Turns a list of dated web/mobile usage entries into stacked bars for the inherited chart: one
 * bar per day, per calendar week or per calendar month across a date range. getType is the entry
 * point. It creates the yyyy-MM-dd parser for entry dates, and selectTypeDate then orders the two
 * dd/MM/yyyy bounds, resets the shared cursor state and dispatches to runDay, runWeek or runMonth.
 * Those walk a Calendar day by day while the cursor iJson moves only forward through
 * listConnection, summing matching entries into totalWeb and totalMobile and appending BarEntry
 * objects. The finished list goes to getChart, so setmChart and setListConnection should be called
 * before getType.
 */
package com.draledex.lib.ui.home.charts;

import com.github.mikephil.charting.data.BarEntry;
import com.draledex.lib.ui.home.model.Connection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StackedChartDateCalculator extends StackedChartCustom {

    /**
     * Accepted values of typeOfDate, compared with equals. Any other value leaves the bar list
     * empty, and the chart is still updated with it.
     */
    public static final String DAY = "jour";
    public static final String WEEK = "semaine";
    public static final String MONTH = "mois";

    /**
     * Starts empty; setListConnection may replace it with null, which selectTypeDate treats like
     * an empty list.
     */
    private List<Connection> listConnection = new ArrayList<>();

    private ArrayList<BarEntry> listEntryConnexion;

    private int iBarEntry, iJson;
    /**
     * Inclusive number of days in the range, used only by runDay as its loop count.
     */
    private long daysDiff;
    private Date dateJson = null;
    /**
     * Always the dd/MM/yyyy text of the day the walk is on. It is compared as a string with the
     * current entry's date before totals are taken.
     */
    private String selectedDateA;

    private float totalWeb, totalMobile;

    private SimpleDateFormat mFormatList;
    private SimpleDateFormat sdFormatShort;

    public void getType(String strDateA, String strDateB, String typeOfDate) {

        // Entry dates use yyyy-MM-dd, unlike the dd/MM/yyyy range bounds. This parser exists only
        // after getType, which is why selectTypeDate is reached only from here.
        mFormatList = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
        selectTypeDate(strDateA, strDateB,typeOfDate);

    }

    public static String formatDate(String date) {

        // data are to be shown in French format
        //  year-month-day => day/month/year

        StringBuilder strDate = new StringBuilder();
        // Fixed offsets assume a yyyy-MM-dd string: characters 8-9 are the day, 5-6 the month and
        // 0-3 the year. A string shorter than 10 characters throws
        // StringIndexOutOfBoundsException.
        strDate.append(date.substring(8, 10)).append("/");
        strDate.append(date.substring(5, 7)).append("/");
        strDate.append(date.substring(0, 4));

        return strDate.toString();
    }

    public static String getCalFirstMonthDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH,1);

        SimpleDateFormat mList = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        return mList.format(calendar.getTime());
    }

    public static String getCalFirstDayLastMontDate(){
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before stepping back a month, so a day such as the 31st cannot roll
        // into the wrong month. In January, month -1 rolls back to December of the previous year
        // under the lenient default Calendar.
        calendar.set(Calendar.DAY_OF_MONTH,1);
        if (calendar.get(Calendar.MONTH) == 0) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
        }else{
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)-1);
        }
        SimpleDateFormat mList = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        return mList.format(calendar.getTime());
    }

    public static String getCalLastMonthDate(){
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives the length of the current month, e.g. 30 for April or 29 for a
        // leap February.
        calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        SimpleDateFormat mList = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        return mList.format(calendar.getTime());
    }


    /**
     * Selection de la gestion des données par jour, semaine ou mois
     */
    private void selectTypeDate(String strDateA, String strDateB, String typeDate) {

        if (sdFormatShort == null) {
            sdFormatShort = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        }

        try {

            // date to calculate duration
            Date dateA = sdFormatShort.parse(strDateA);
            Date dateB = sdFormatShort.parse(strDateB);

            // Initialize start and days
            Date dateStart = dateB.before(dateA) ? dateB : dateA;
            // After this line dateStart is the earlier bound and dateB the later one, so the range
            // is never reversed whatever order the caller passes.
            if (dateB.before(dateA)) dateB = dateA;
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.setTime(dateStart);
            selectedDateA = sdFormatShort.format(dateStart);

            long diff = dateB.getTime() - dateStart.getTime();
            // Rounding absorbs 23- or 25-hour daylight-saving days, and the increment makes the
            // count inclusive, e.g. a range from the 1st to the 3rd gives 2 days, then 3.
            daysDiff = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
            daysDiff++;

            // dateJson is the date of the entry at cursor iJson. The cursor and the bar list are
            // reset on every call; dateJson stays null when no connections are present.
            dateJson = null;
            // The bar list, bar index and entry cursor are rebuilt on each call, so repeated
            // getType calls do not add to earlier bars.
            listEntryConnexion = new ArrayList<>();
            iBarEntry = 0;
            iJson = 0;
            if (listConnection != null && listConnection.size() > 0) {
                // Only the first entry is parsed here; the run methods parse the rest as iJson
                // advances.
                dateJson = mFormatList.parse(listConnection.get(0).getDate());
                selectedDateA = sdFormatShort.format(myCalendar.getTime());
            }

            if (typeDate.equals(WEEK)) {
                runWeek(dateB, myCalendar);
            } else if (typeDate.equals(DAY)) {
                runDay(myCalendar);
            } else if (typeDate.equals(MONTH)) {
                runMonth(dateB, myCalendar);
            }

            // Hands the bars to the inherited getChart, which reuses or creates the chart data
            // set.
            getChart(listEntryConnexion == null ? new ArrayList<>() : listEntryConnexion);

        } catch (ParseException e) {
            // A bad date string stops the whole update after printing the trace, and the chart
            // keeps its previous data.
            e.printStackTrace();
        }
    }

    /**
     * tips get each week in year
     *
     * @param dateB      end time
     * @param myCalendar selected Calendar run by day in time range selected
     * @throws ParseException dateJson formatting
     */
    private void runWeek(Date dateB, Calendar myCalendar) throws ParseException {
        // day by day for a week in date range selected
        while (myCalendar.getTime().before(dateB)) {
            // Each pass of the outer loop builds one bar for one calendar week, so the totals
            // start again from zero.
            resetTotalWebMobile();
            if (dateJson != null) {

                int inmyCalendar = myCalendar.get(Calendar.WEEK_OF_YEAR);
                // Days are walked while they stay in the starting WEEK_OF_YEAR and do not pass
                // dateB, so dateB itself is included. The first and last bars can cover partial
                // weeks.
                while (myCalendar.get(Calendar.WEEK_OF_YEAR) == inmyCalendar && !dateB.before(myCalendar.getTime())) {

                    // The day is earlier than the current entry, so only the day moves forward.
                    if (myCalendar.getTime().before(dateJson)) {
                        myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        selectedDateA = sdFormatShort.format(myCalendar.getTime());
                    } else if (dateJson.before(myCalendar.getTime())) {

                        // avoid an index out of bound
                        // if list size is bigger than index
                        if (listConnection.size() > iJson + 1) {
                            // The entry is older than the day, so the cursor moves to the next
                            // entry. At the last entry the day advances instead, so the loop still
                            // ends.
                            iJson++;
                            dateJson = mFormatList.parse(listConnection.get(iJson).getDate());
                        } else {
                            myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            selectedDateA = sdFormatShort.format(myCalendar.getTime());
                        }
                    } else {
                        // Same day as the entry: its web and mobile values are added, then the day
                        // and, if possible, the cursor move on.
                        if (selectedDateA.equals(sdFormatShort.format(dateJson))) {
                            totalWeb += listConnection.get(iJson).getWeb();
                            totalMobile += listConnection.get(iJson).getMobile();

                            myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                            selectedDateA = sdFormatShort.format(myCalendar.getTime());
                            if (listConnection.size() > iJson + 1) {
                                iJson++;
                                dateJson = mFormatList.parse(listConnection.get(iJson).getDate());
                            }
                        }
                    }
                }
                // Each bar holds two stack values, web then mobile, in the order getChart's
                // colours expect.
                convertToMinutes();
                listEntryConnexion.add(new BarEntry(iBarEntry, new float[]{totalWeb, totalMobile}));
                iBarEntry++;

            } else {
                // With no entries, no week bars are produced.
                break;
            }
        }
    }

    /**
     * tips get each month in year
     *
     * @param dateB      end time
     * @param myCalendar selected Calendar run by day in time range selected
     * @throws ParseException dateJson formatting
     */
    private void runMonth(Date dateB, Calendar myCalendar) throws ParseException {

        // month by month
        while (myCalendar.getTime().before(dateB) && dateJson != null) {
            // Same walk as runWeek, grouped by calendar MONTH. The loop condition already stops
            // when there are no entries.
            resetTotalWebMobile();

            // day by day for a month
            int inmyCalendar = myCalendar.get(Calendar.MONTH);
            // The first bar may start mid-month and the last may stop at dateB.
            while (myCalendar.get(Calendar.MONTH) == inmyCalendar && !dateB.before(myCalendar.getTime())) {

                if (myCalendar.getTime().before(dateJson)) {
                    myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    selectedDateA = sdFormatShort.format(myCalendar.getTime());
                } else if (dateJson.before(myCalendar.getTime())) {

                    // avoid an index out of bound
                    // if list size is bigger than index
                    if (listConnection.size() > iJson + 1) {
                        iJson++;
                        dateJson = mFormatList.parse(listConnection.get(iJson).getDate());
                    } else {
                        myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        selectedDateA = sdFormatShort.format(myCalendar.getTime());
                    }
                } else {
                    if (selectedDateA.equals(sdFormatShort.format(dateJson))) {

                        totalWeb += listConnection.get(iJson).getWeb();
                        totalMobile += listConnection.get(iJson).getMobile();

                        myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        selectedDateA = sdFormatShort.format(myCalendar.getTime());
                        if (listConnection.size() > iJson + 1) {
                            iJson++;
                            dateJson = mFormatList.parse(listConnection.get(iJson).getDate());
                        }
                    }
                }
            }
            // Months with no matching entries still get a bar with both values 0.
            convertToMinutes();
            listEntryConnexion.add(new BarEntry(iBarEntry, new float[]{totalWeb, totalMobile}));
            iBarEntry++;
        }
    }

    /**
     * get data by day
     * @param myCalendar date selected
     * @throws ParseException data dateJson formatting
     */
    private void runDay(Calendar myCalendar) throws ParseException {
        // Totals are assigned per day below rather than summed, so this reset only matters for the
        // early return.
        resetTotalWebMobile();
        // no connection data loaded yet
        if (dateJson == null) return;
        // find the first day of interest
        while (dateJson.before(sdFormatShort.parse(selectedDateA))) {
           // Skips entries dated before the range start. If all of them are earlier, iJson ends
           // equal to the list size and dateJson keeps the last entry's date.
           iJson++;
           if (!(listConnection.size() > iJson)) break;
           dateJson = mFormatList.parse(listConnection.get(iJson).getDate());
       }

        // Runs exactly daysDiff times. iBarEntry goes up once per pass, so it always equals i.
        for (int i = 0; i < daysDiff; i++) {
           // Days before the next entry get an empty bar, e.g. an entry on the 3rd gives zero bars
           // at indexes 0 and 1 in a range starting on the 1st.
           if (myCalendar.getTime().before(dateJson)) {
               listEntryConnexion.add(new BarEntry(i, new float[]{0, 0}));
                myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                selectedDateA = sdFormatShort.format(myCalendar.getTime());
            } else if (dateJson.before(myCalendar.getTime())) {
               listEntryConnexion.add(new BarEntry(i, new float[]{0, 0}));

                // avoid an index out of bound
                // if list size is bigger than index
                if (listConnection.size() > iJson + 1) {
                    iJson++;
                    dateJson = mFormatList.parse(listConnection.get(iJson).getDate());
                } else {
                    myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    selectedDateA = sdFormatShort.format(myCalendar.getTime());
                }

            } else {
                if (selectedDateA.equals(sdFormatShort.format(dateJson))) {

                    // A single day uses one entry's values directly, converted to minutes before
                    // the bar is added.
                    totalWeb = listConnection.get(iJson).getWeb();
                    totalMobile = listConnection.get(iJson).getMobile();
                    convertToMinutes();
                   listEntryConnexion.add(new BarEntry(iBarEntry, new float[]{totalWeb, totalMobile}));
                    myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    selectedDateA = sdFormatShort.format(myCalendar.getTime());
                    if (listConnection.size() > iJson + 1) {
                        iJson++;
                        dateJson = mFormatList.parse(listConnection.get(iJson).getDate());
                    }
                }
            }
            iBarEntry++;
        }
    }

    /**
     * Clears the accumulators between bars; week and month buckets sum into them with +=.
     */
    private void resetTotalWebMobile() {
        totalWeb = 0f;
        totalMobile = 0f;
    }

    private void convertToMinutes() {
        // Totals below 60 are zeroed before dividing, so e.g. 45 becomes 0 while 90 becomes 1.5.
        if (60f > totalMobile) totalMobile = 0;
        if (60f > totalWeb) totalWeb = 0;

        totalMobile /= 60f;
        totalWeb /= 60f;
    }

    /**
     * Must be set before getType, because selectTypeDate reads the list when it starts.
     */
    public void setListConnection(List<Connection> listConnection) {
        this.listConnection = listConnection;
    }
}
