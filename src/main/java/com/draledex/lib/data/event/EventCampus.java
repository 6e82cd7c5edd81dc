/*
 * Gson model of a campus event with two nested Serializable types, Campus and Address; Address
 * also builds one location line from its parts.
 */
package com.draledex.lib.data.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.live.AttachedFile;
import com.draledex.lib.data.live.ParticipationStatus;
import com.draledex.lib.data.provider.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A campus event, as listed (inside EventCampusContainer) or in detail. In the list the campus is
 * given by mCampusId and set into mCampus once the campuses are read; the detail carries mCampus
 * itself. The counts are boxed because the screens assign nullable values to them.
 */
public class EventCampus implements Serializable {

    /**
     * Primitive, so an event without eventId reads as 0.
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

    /**
     * Boxed like the counts below: null when the key is absent.
     */
    @Expose
    @SerializedName("userId")
    public Integer mOwnerUserId;

    @Expose
    @SerializedName("participantsCount")
    public Integer mParticipantsCount;

    @Expose
    @SerializedName("participantsMax")
    public Integer mParticipantsMax;

    @Expose
    @SerializedName("participationStatus")
    public ParticipationStatus mParticipation;

    /**
     * Primitive, so 0 when the JSON has no campusId.
     */
    @Expose
    @SerializedName("campusId")
    public int mCampusId;

    @Expose
    @SerializedName("campus")
    public Campus mCampus;

    @Expose
    @SerializedName("host")
    public User mHost;

    /**
     * Declared as ArrayList, so Gson builds an ArrayList here; null when the key is absent.
     */
    @Expose
    @SerializedName("attachedFiles")
    public ArrayList<AttachedFile> mAttachedFiles;

    @Expose
    @SerializedName("participatingUsers")
    public List<User> mParticipants;

    /**
     * Must be Serializable, as Java serialization of an EventCampus also writes its mCampus.
     */
    public static class Campus implements Serializable {

        @Expose
        @SerializedName("campusId")
        public int mId;

        @Expose
        @SerializedName("name")
        public String mName;

        @Expose
        @SerializedName("address")
        public Address mAddress;
    }

    public static class Address implements Serializable {

        /**
         * Primitives, so a missing coordinate reads as 0.0 rather than null.
         */
        @Expose
        @SerializedName("lat")
        public double mLat;

        @Expose
        @SerializedName("lng")
        public double mLng;

        @Expose
        @SerializedName("address")
        public String mAddress;

        @Expose
        @SerializedName("complement")
        public String mComplement;

        @Expose
        @SerializedName("postalCode")
        public String mPostal;

        @Expose
        @SerializedName("city")
        public String mCity;

        /**
         * One line for a calendar location, e.g. "12 rue Neuve, Bât. B, 75001 Paris".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Street and complement are each skipped when null or empty, otherwise followed by ",
            // ".
            if (mAddress != null && !mAddress.isEmpty()) sb.append(mAddress).append(", ");
            if (mComplement != null && !mComplement.isEmpty()) sb.append(mComplement).append(", ");
            // Postal code and city are only checked for null, so an empty postal code still adds
            // its space.
            if (mPostal != null) sb.append(mPostal).append(" ");
            if (mCity != null) sb.append(mCity);
            // trim removes the space left by a postal code with no city, e.g. "75001 " gives
            // "75001"; all null gives "".
            return sb.toString().trim();
        }
    }
}
