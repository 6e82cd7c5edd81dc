package com.draledex.lib.ui.planning.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of the campus event detail lists (attached files, participants): an image, a text and the
 * binding of one object.
 */
abstract class EventCampusDetailHolder(val layout: View, val mContext: Context) : RecyclerView.ViewHolder(layout)
{
    abstract var mImageField: ImageView
    abstract var mTvUsername: TextView

    abstract fun bindView(obj: Any)
}
