/*
 * Holds the upload state of one local file: progress, a status code, path, name, a server
 * identifier and URL, and a task id. It implements Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must keep the same field order, and the
 * task id is preceded by a presence byte.
 */
package com.draledex.lib.data.provider;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadableDocument implements Parcelable {
    /**
     * The status codes are not consecutive, so compare against these constants by name.
     */
    public static final int STATUS_UPLOADED = 0;
    public static final int STATUS_NOT_UPLOADED = 1;
    public static final int STATUS_UPLOADING = 2;
    public static final int STATUS_PROCESSING = 4;
    public static final int STATUS_ERROR = 6;
    public static final int STATUS_CANCELED = 7;

    private int mUploadProgress = 0;
    private int mUploadStatus = STATUS_NOT_UPLOADED;
    private String mFilePath = "";
    private String mFileName = "";
    private String mGuuid = "";
    private String mFileUrl = "";
    /**
     * -1 is the default, and it is also what a parcel yields when the id was written as null.
     */
    private Long mTaskId = (long) -1;

    /**
     * A new document starts as STATUS_NOT_UPLOADED with 0 progress and an empty identifier and
     * URL. _taskId may be null.
     */
    public UploadableDocument(String _name, String _path, Long _taskId) {
        this.mFilePath = _path;
        this.mFileName = _name;
        this.mTaskId = _taskId;
    }

    public UploadableDocument(Parcel data) {
        mUploadProgress = data.readInt();
        mUploadStatus = data.readInt();
        // The strings are read in the same order that writeToParcel writes them.
        mFilePath = data.readString();
        mFileName = data.readString();
        mGuuid = data.readString();
        mFileUrl = data.readString();


        // A presence byte of 0 means the writer had a null id. It is restored as -1 rather than
        // null, so a null id does not survive a round trip.
        if (data.readByte() == 0) {
            mTaskId = (long) -1;
        } else {
            mTaskId = data.readLong();
        }
    }

    public int getUploadProgress() {
        return mUploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.mUploadProgress = uploadProgress;
    }

    public int getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.mUploadStatus = uploadStatus;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getGuuid() {
        return mGuuid;
    }

    public void setGuuid(String guuid) {
        this.mGuuid = guuid;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public Long getTaskId() {
        return mTaskId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mUploadProgress);
        dest.writeInt(mUploadStatus);
        dest.writeString(mFilePath);
        dest.writeString(mFileName);
        dest.writeString(mGuuid);
        dest.writeString(mFileUrl);

        // Writing the presence flag before the long lets a null id be handled without unboxing,
        // which would throw NullPointerException.
        if (mTaskId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mTaskId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UploadableDocument> CREATOR = new Parcelable.Creator<UploadableDocument>() {
        @Override
        public UploadableDocument createFromParcel(Parcel in) {
            return new UploadableDocument(in);
        }

        @Override
        public UploadableDocument[] newArray(int size) {
            return new UploadableDocument[size];
        }
    };
}
