/*
 * A workgroup as read from JSON by Gson, with the field names taken from @SerializedName. It can
 * also travel in a Parcel or be Java-serialized.
 */
package com.draledex.lib.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A workgroup of the user, from the profile's "workgroups" array.
 */
public class Workgroup implements Parcelable, Serializable {

    @Expose
    @SerializedName("workgroupId")
    public int workgroupId;

    @Expose
    @SerializedName("name")
    public String name;

    public Workgroup() {
    }

    /**
     * Must read in the order writeToParcel writes: the int first, then the string.
     */
    protected Workgroup(Parcel in) {
        workgroupId = in.readInt();
        name = in.readString();
    }

    /**
     * Used by Android to rebuild single workgroups and arrays of them from a Parcel.
     */
    public static final Creator<Workgroup> CREATOR = new Creator<Workgroup>() {
        @Override
        public Workgroup createFromParcel(Parcel in) {
            return new Workgroup(in);
        }

        @Override
        public Workgroup[] newArray(int size) {
            return new Workgroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(workgroupId);
        dest.writeString(name);
    }
}
