package com.draledex.lib.data.planning;

import com.draledex.lib.data.provider.Module;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Derives the planning bounds and the week count from the module dates; the event list is only
 * stored.
 */
public class PlanningFormation implements Serializable{
    /**
     * Creation d'un object pour gerer la formation du planning
     */

    // constante
    private static final long SECONDS_IN_A_WEEK = 604800000;
    private static final int END_DAYS_PADDING = 10;

    // variable
    public Date mPlanningStart, mEventListStartDate, mPlanningEnd, mEventListEndDate;
    public List<Module> mModuleList;
    public List<PlanningEvent> mEnventList;
    public int mNumberOfWeek;


    /**
     * Computes the planning bounds and the number of weeks from the modules
     */
    public PlanningFormation(List<Module> moduleList, List<PlanningEvent> enventList) {
        this.mModuleList = moduleList;
        this.mEnventList = enventList;

        // Order matters: getmPlanningEnd overwrites mPlanningEnd, so the padding must be applied
        // after it, and the week helpers read the fields set just before them.
        mPlanningStart = getmPlanningStart();
        Calendar c = Calendar.getInstance();
        c.setTime(getmPlanningEnd());
        c.add(Calendar.DAY_OF_YEAR, END_DAYS_PADDING);
        mPlanningEnd = c.getTime();
        mEventListStartDate = getStartForEnventList();
        mEventListEndDate = getFirstMondayAfterTheFormation();
        mNumberOfWeek = getNumberOfWeeksForTheFormation();
    }

    /**
     * Get first date of the a formation
     */
    private Date getmPlanningStart(){
        // Modules with a zero or negative begin date are ignored; if none is left, the start stays
        // at Date(Long.MAX_VALUE).
        mPlanningStart = new Date(Long.MAX_VALUE);
        for (Module m : mModuleList) {
            if(m.mBeginingDate > 0 && m.mBeginingDate < mPlanningStart.getTime()){
                mPlanningStart = new Date(m.mBeginingDate);
            }
        }
        return mPlanningStart;
    }

    /**
     * Get ending date of the a formation
     */
    private Date getmPlanningEnd(){
        // Same rule as the start; with no positive end date the end stays at Date(Long.MIN_VALUE).
        mPlanningEnd = new Date(Long.MIN_VALUE);
        for (Module m : mModuleList) {
            if(m.mEndingDate > 0 && m.mEndingDate > mPlanningEnd.getTime()){
                mPlanningEnd = new Date(m.mEndingDate);
            }
        }
        return mPlanningEnd;
    }

    /**
     * The event list start 3 moth before the first event
     */
    public Date getStartForEnventList(){
        // This also rewrites mPlanningStart, with the same earliest date getmPlanningStart found.
        mPlanningStart = new Date(Long.MAX_VALUE);
        for (Module m : mModuleList) {
            if(m.mBeginingDate > 0 && m.mBeginingDate < mPlanningStart.getTime()){
                mPlanningStart = new Date(m.mBeginingDate);
            }
        }

        // get the date three month before the first event
        Calendar c = Calendar.getInstance();
        c.setTime(mPlanningStart);
        c.add(Calendar.MONTH, -3);
        return c.getTime();
    }

    /**
     * Get the number of week
     */
    public int getNumberOfWeeksForTheFormation(){

        // get the date three month before the first event
        Calendar c = Calendar.getInstance();
        // Counted from three months before the first day of the start week, so this origin can be
        // a few days earlier than mEventListStartDate.
        c.setTime(getMondayOfTheFirstWeek());
        c.add(Calendar.MONTH, -3);
        Date startDate = c.getTime();

        // get the numbers of weeks
        long day = getFirstMondayAfterTheFormation().getTime() - startDate.getTime();
        // 604800000 is one week in milliseconds (7 × 24 × 3600 × 1000); the division floors, e.g.
        // a 100-day span gives 14.
        return (int) (day / SECONDS_IN_A_WEEK);
    }

    /**
     * Get the first day of the week of the planning start
     */
    private Date getMondayOfTheFirstWeek(){
        Calendar c = Calendar.getInstance();
        c.setTime(mPlanningStart);
        // The first day of the week follows the default locale, e.g. Sunday or Monday.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c.getTime();
    }

    private Date getFirstMondayAfterTheFormation(){
        Calendar c = Calendar.getInstance();
        c.setTime(mPlanningEnd);
        // A Monday end is kept as is; otherwise the result is the locale's first day of the
        // following week.
        if(c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
            c.add(Calendar.WEEK_OF_YEAR, 1);
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        }
        return c.getTime();
    }


    @Override
    public String toString() {
        // Reads the stored fields, so mPlanningEnd keeps the padding after this call.
        return "Formation :"
                +"\nDébut : " + mPlanningStart
                + "\nFin : " + mPlanningEnd;
    }
}
