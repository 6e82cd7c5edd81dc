/*
 * Describes a live event as Gson fills it: its schedule, media URLs, counters, the parcours and
 * subject ids it is linked to, and the user's participation state. MINE, SCHOOL and ALL are
 * integer constants declared with the model, and no code in this class reads them.
 * mCurrentlyOnline is local state with no SerializedName. isAttachedToParcours scans mParcours for
 * a matching id and logs the time the scan took on both of its exits.
 */
package com.draledex.lib.data.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.module_features_base.utils.MyLogs;

import java.io.Serializable;
import java.util.List;

public class Live implements Serializable {

    public static final int MINE = 0;
    public static final int SCHOOL = 1;
    public static final int ALL = 2;

    /**
     * Primitive int and boolean fields default to 0 and false when their key is missing, unlike
     * the boxed mType and mOwnerUserId, which stay null.
     */
    @Expose
    @SerializedName("eventId")
    public int mId;

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("description")
    public String mDescription;

    @Expose
    @SerializedName("startDate")
    public String mStartDate;

    @Expose
    @SerializedName("endDate")
    public String mEndDate;

    @Expose
    @SerializedName("image")
    public String mImage;

    @Expose
    @SerializedName("serverUrl")
    public String mServerUrl;

    @Expose
    @SerializedName("type")
    public Integer mType;

    @Expose
    @SerializedName("replayAvailable")
    public boolean mReplayAvailable;

    @Expose
    @SerializedName(value = "viewsCount")
    public int mViewsCount;

    @Expose
    @SerializedName(value = "participantsCount")
    public int mParticipantsCount;

    @Expose
    @SerializedName(value = "userId")
    public Integer mOwnerUserId;

    @Expose
    @SerializedName("viewed")
    public boolean mViewed;

    @Expose
    @SerializedName("parcours")
    public List<Parcours> mParcours;

    @Expose
    @SerializedName(value = "participationStatus")
    public ParticipationStatus mParticipation;

    @Expose
    @SerializedName(value = "matieres")
    public List<Integer> mMatiereIdList;

    /**
     * Has no SerializedName and starts false; none of the server keys used here map to it.
     */
    public boolean mCurrentlyOnline = false;

    //======================== Public =======================================

    // check that the LIVE is attached to the parcours with the given id.
    public boolean isAttachedToParcours(final Integer parcoursId) {

        // Start time for the duration logged at both return points.
        long timer = System.currentTimeMillis();

        if (mParcours != null) {
            for (int i = 0; i < mParcours.size(); ++i) {
                final Parcours p = mParcours.get(i);
                // Boxed Integers are compared with equals, so ids above 127 still match by value;
                // entries with a null id are skipped, and a null parcoursId returns false.
                if (p.mParcoursId != null) {
                    if (p.mParcoursId.equals(parcoursId)) {
                        MyLogs.e("JUST ONE COMPARE ==" + (System.currentTimeMillis() - timer));
                        return true;
                    }
                }
            }
        }

        // Reached when mParcours is null or empty, or when no id matched.
        MyLogs.e("JUST ONE COMPARE ==" + (System.currentTimeMillis() - timer));
        return false;
    }
}
