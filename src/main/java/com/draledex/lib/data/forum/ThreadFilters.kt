/*
 * Holds forum thread filter values as nullable strings, passes them between Android components as
 * a Parcelable, and turns the set values into a string map. Parceling writes and reads all
 * seventeen fields in one fixed order, so adding or moving a field means changing the primary
 * constructor, the parcel constructor and writeToParcel together.
 */
package com.draledex.lib.data.forum

import android.os.Parcel
import android.os.Parcelable

/**
 * The "new" default for sort applies only when a caller omits that argument; the parcel
 * constructor always passes the value it read, so a null that was written comes back as null.
 */
data class ThreadFilters(
    @JvmField var date: String?,
    @JvmField var start: String?,
    @JvmField var sort: String? = "new",
    @JvmField var category: String?,
    @JvmField var accepted: String?,
    @JvmField var certified: String?,
    @JvmField var listTag: String?,
    @JvmField var pageSize: String?,
    @JvmField var ressourceObjectId: String?,
    @JvmField var pageUrl : String?,
    @JvmField var parcours : String?,
    @JvmField var module: String?,
    @JvmField var matiere: String?,
    @JvmField var searchTerms : String?,
    @JvmField var forumTypeCode: String?,
    @JvmField var parcoursId: String?,
    @JvmField var forumCategoryCode: String?) : Parcelable {
    /**
     * Each readString call takes the next string written by writeToParcel, so the argument order
     * here must match the write order exactly.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    // Written in the same order as the constructor parameters read back by the parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(start)
        parcel.writeString(sort)
        parcel.writeString(category)
        parcel.writeString(accepted)
        parcel.writeString(certified)
        parcel.writeString(listTag)
        parcel.writeString(pageSize)
        parcel.writeString(ressourceObjectId)
        parcel.writeString(pageUrl)
        parcel.writeString(parcours)
        parcel.writeString(module)
        parcel.writeString(matiere)
        parcel.writeString(searchTerms)
        parcel.writeString(forumTypeCode)
        parcel.writeString(parcoursId)
        parcel.writeString(forumCategoryCode)

    }

    /**
     * Builds a fresh map holding only the fields that are set, so for example category "12" with
     * every other field null gives a single entry, category to "12".
     */
    fun getPropertyAsHashMap(): HashMap<String, String>{
        val hashMap = HashMap<String, String>()
        // A non-null date is added even when it is empty, while every field below is skipped when
        // it is null or empty.
        date?.let { hashMap["start"] = it }
        if(sort.isNullOrEmpty().not()) hashMap["sort"] = sort?:""
        // Category "0" counts as unset and is left out of the map.
        if(category.isNullOrEmpty().not() && category != "0") hashMap["category"] = category?:""
        if(module.isNullOrEmpty().not()) hashMap["module"] = module?:""
        if(matiere.isNullOrEmpty().not()) hashMap["matiere"] = matiere?:""
        if(parcours.isNullOrEmpty().not()) hashMap["parcours"] = parcours?:""
        if(accepted.isNullOrEmpty().not()) hashMap["accepted"] = accepted?:""
        if(certified.isNullOrEmpty().not()) hashMap["certified"] = certified?:""
        if(pageSize.isNullOrEmpty().not()) hashMap["pageSize"] = pageSize?:""
        if(pageUrl.isNullOrEmpty().not()) hashMap["PageUrl"] = pageUrl?:""
        if(ressourceObjectId.isNullOrEmpty().not()) hashMap["ressourceObjectId"] = ressourceObjectId?:""
        if(listTag.isNullOrEmpty().not()) hashMap["listTag"] = listTag?:""
        if(searchTerms.isNullOrEmpty().not()) hashMap["searchTerms"] = searchTerms?:""
        if(forumTypeCode.isNullOrEmpty().not()) hashMap["forumTypeCode"] = forumTypeCode?:""
        if(parcoursId.isNullOrEmpty().not()) hashMap["parcoursId"] = parcoursId?:""
        if(forumCategoryCode.isNullOrEmpty().not()) hashMap["forumCategoryCode"] = forumCategoryCode?:""

        return hashMap
    }

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ThreadFilters> {
        override fun createFromParcel(parcel: Parcel): ThreadFilters {
            return ThreadFilters(parcel)
        }

        override fun newArray(size: Int): Array<ThreadFilters?> {
            // The slots start as null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }
}
