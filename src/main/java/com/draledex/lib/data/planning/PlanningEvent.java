/*
 * Holds one planning event, filled either from a server map (through updateData, which can be
 * called again to refresh) or from a Live object. setUsersParticitpation is a separate pass over
 * the participant list: it sets the current user's status and builds the display list of
 * participating pseudos. Until that pass finds the user, mParticipateStatus stays at the undefined
 * value.
 */
package com.draledex.lib.data.planning;

import android.content.Context;

import com.draledex.lib.data.live.Live;
import com.draledex.lib.utils.UtilDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class PlanningEvent implements Serializable{

    /**
     * Codes match the integer parsed from each participant's "participation" string.
     */
    public static final int STATUS_PATICIPATE = 1, STATUS_NOT_PARTICIPATE = 0, STATUS_PERHAPS = 3;
    /**
     * Marks an event where no participation entry has been matched to the current user.
     */
    private static final int STATUS_NOT_DEFINE = -1;

    // VARIABLE
    public Date mDateDebut = new Date(), mDateFin = new Date();
    public String mTitle = "", mDescription = "", mRessourceURL = "";
    public int mParticipateStatus = STATUS_NOT_DEFINE;
    public String mOwner = "", mUserList = "", mEventType = "";
    public String mServer = "";
    public int mId;
    public int mNbParticipants = 0;

    // CONSTRUCTOR

    public PlanningEvent(){

    }

    public PlanningEvent(Map<String, Object> event, Context context){
        updateData(event, context);
    }

    public PlanningEvent(Live event, Context context){
        mDateDebut = new Date(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(event.mStartDate, context)));
        mDateFin = new Date(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(event.mEndDate, context)));
        mTitle = event.mTitle;
        mDescription = event.mDescription != null ? event.mDescription : "";
        mServer = event.mServerUrl;
        mId = event.mId;
    }

    public void updateData(Map<String, Object> event, Context context){
        // DATE START
        mDateDebut = new Date(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer((String)(event.get("startDate")), context)));
        mDateFin = new Date(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer((String)(event.get("endDate")), context)));
        mServer = (String) event.get("server_url");
        mTitle =(String) event.get("title");
        mDescription = event.get("description") !=null ? (String)event.get("description") :"";
        mRessourceURL = (String) event.get("replayUrl");
        // The map holds numbers as Double, so the value is unboxed to double before truncation,
        // e.g. 42.0 becomes 42.
        mId = (int)((double)event.get("eventId"));
        Map<String, Object> owner = (Map<String, Object>) event.get("host");
        if (owner != null) mOwner = (String) owner.get("pseudo");
        // Counts every entry in participatingUsers, whatever its participation value.
        mNbParticipants = ((ArrayList<Map<String, Object>>)event.get("participatingUsers")).size();
    }

    public void setUsersParticitpation(ArrayList<Map<String, Object>> mParticipatingUsers, int userLMSId) {
        if(mParticipatingUsers!=null){
            boolean first = true;
            for (Map<String, Object> participant : mParticipatingUsers) {
                Map<String, Object> user = (Map<String, Object>) participant.get("Users");
                int status = 0 ;
                // A missing or empty participation leaves status 0 (not participating). A
                // non-numeric string makes parseInt throw NumberFormatException.
                if(participant.get("participation")!=null&&!participant.get("participation").toString().isEmpty()){
                    status = Integer.parseInt((String) participant.get("participation"));
                }
                // The user id is also stored as a Double and is truncated before being compared.
                if (user != null && ((int)((double) user.get("id"))) == userLMSId)
                    //it is the current user, setting its status
                    mParticipateStatus = status;
                // Only status 1 adds a pseudo, joined by a comma and two spaces, e.g. A then B
                // gives "A,  B". The first match overwrites mUserList, so a repeat call replaces
                // it. If nothing matches, the earlier value is kept.
                if (status==1&&user != null){
                    if (first){
                        mUserList = (String) user.get("pseudo");
                        first =false;
                    } else{
                        mUserList += ",  " +user.get("pseudo");
                    }

                }
            }
        }
    }

    // OVERRIDE FUNCTION

    @Override
    public String toString() {
        return (mDateDebut + "\n" + mTitle + "\n" + mDescription);
    }
}
