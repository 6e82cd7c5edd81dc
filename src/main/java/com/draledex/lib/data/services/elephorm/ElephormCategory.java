/*
 * Category tree that Gson parses and Android passes between components as a Parcelable. A category
 * can hold subcategories of the same type, so both parsing and parceling recurse through the tree.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.draledex.lib.data.services.elephorm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * ElephormCategory model.
 */

public class ElephormCategory implements Parcelable {

    @SerializedName("_id")
    @Expose
    public String mId;

    @SerializedName("title")
    @Expose
    public String mTitle;

    @SerializedName("description")
    @Expose
    public String mDescription;

    @SerializedName("subcategories")
    @Expose
    public ArrayList<ElephormCategory> mSubCategories;


    /**
     * Reads fields in exactly the order writeToParcel writes them: id, title, description, then
     * subcategories. Changing one side without the other misreads every later field.
     */
    protected ElephormCategory(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        // Rebuilds the nested subcategories recursively through CREATOR; a null list written by
        // writeTypedList comes back as null, not empty.
        mSubCategories = in.createTypedArrayList(ElephormCategory.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeTypedList(mSubCategories);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ElephormCategory> CREATOR = new Creator<ElephormCategory>() {
        @Override
        public ElephormCategory createFromParcel(Parcel in) {
            return new ElephormCategory(in);
        }

        @Override
        public ElephormCategory[] newArray(int size) {
            return new ElephormCategory[size];
        }
    };

}
