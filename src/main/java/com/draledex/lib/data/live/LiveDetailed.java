/*
 * Extends Live with the fields of a single live's detail: attached files, participating users,
 * host, whether it is ongoing, and the replay URL. It inherits every JSON key and
 * isAttachedToParcours from Live.
 */
package com.draledex.lib.data.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.provider.User;

import java.io.Serializable;
import java.util.List;

public class LiveDetailed extends Live implements Serializable {

    @Expose
    @SerializedName("attachedFiles")
    public List<AttachedFile> mAttachedFiles = null;

    @Expose
    @SerializedName("participatingUsers")
    public List<User> mParticipatingUsers = null;

    @Expose
    @SerializedName(value = "host")
    public User mHost;

    /**
     * Boxed, so it is null when the server omits isOngoing; it is separate from the inherited
     * mCurrentlyOnline.
     */
    @Expose
    @SerializedName(value = "isOngoing")
    public Boolean mIsOngoing;

    @Expose
    @SerializedName(value = "replayUrl")
    public String mReplayUrl;

}
