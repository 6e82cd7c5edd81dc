package com.draledex.lib.data.event;

import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.provider.User;

import java.util.List;

/**
 * The campus events list: events, the campuses they take place in and the users they name.
 * mapUser is filled by the screen from mUsers (by user id); it is not read from JSON.
 */
public class EventCampusContainer {

    @Expose
    @SerializedName("events")
    public List<EventCampus> mEvents;

    @Expose
    @SerializedName("campuses")
    public List<EventCampus.Campus> mCampuses;

    @Expose
    @SerializedName("users")
    public List<User> mUsers;

    public SparseArray<User> mapUser = new SparseArray<>();
}
