/*
 * Drives a RecyclerView over a mixed list in which each element's type picks the row: Theme,
 * EmptyTheme, Resource, or anything else, which is treated as a String section header.
 * getItemViewType maps each element to a Category ordinal, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the element and holder back using the
 * same type checks, so the three chains must stay in step. The adapter also binds to
 * DocumentDownloadService and passes the current service reference to each ResourceHolder when
 * that holder is created, so holders created before the connection completes receive null. The
 * Context must be an AppCompatActivity that implements IDownloadServiceListener.
 */
package com.draledex.lib.ui.mediastore.detail

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.Theme
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.ui.mediastore.detail.holder.ClosedThemeHolder
import com.draledex.lib.ui.mediastore.detail.holder.ResourceHolder
import com.draledex.lib.ui.mediastore.detail.holder.SectionTypeHolder
import com.draledex.lib.ui.mediastore.detail.holder.ThemeHolder
import com.studilib.R

internal class DetailedMediastoreAdapter(dataset: ArrayList<Any>, private val mContext: Context, private val mInflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Held by reference, not copied; setData swaps it without notifying observers, so the
     * RecyclerView shows the change only after a notify call.
     */
    private var mData: ArrayList<Any>
    /**
     * Set by mConnection when the service connects and cleared on disconnect; it stays null until
     * the bind completes.
     */
    private var mDownloadService: DocumentDownloadService? = null

    init {
        mData = dataset
    }

    /**
     * The ordinals serve as the view-type ints; both the producer and the consumers use ordinal,
     * so reordering the entries stays consistent.
     */
    internal enum class Category {
        THEME_TYPE,
        CLOSED_THEME_TYPE,
        SECTION_TYPE,
        RESOURCE_TYPE;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        if (viewType == Category.THEME_TYPE.ordinal) {
            val viewThematique = mInflater.inflate(R.layout.cellule_adapter_mediastore_theme_detail, parent, false)
            holder = ThemeHolder(viewThematique, mContext)
        } else if (viewType == (Category.RESOURCE_TYPE.ordinal)) {
            val viewRessource = mInflater.inflate(R.layout.cellule_adapter_mediastore_resource_cp, parent, false)
            holder = ResourceHolder(viewRessource, mContext as AppCompatActivity, mDownloadService)
        } else if (viewType == (Category.SECTION_TYPE.ordinal)) {
            val viewResourceType = mInflater.inflate(R.layout.cellule_adapter_mediastore_resources_header, parent, false)
            holder = SectionTypeHolder(viewResourceType)
        } else if (viewType == (Category.CLOSED_THEME_TYPE.ordinal)) {
            val viewThematique = mInflater.inflate(R.layout.cellule_adapter_mediastore_theme_closed, parent, false)
            holder = ClosedThemeHolder(viewThematique, mContext)
        } else {
            // Reached only if a view type outside the four ordinals is passed in.
            throw RuntimeException("DetailedMediastoreAdapter - onCreateViewHolder(): Unknown Category type: $viewType type index")
        }
        return holder
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast assumes the holder was created for this element's type by getItemViewType; an
        // element that is not a Theme, EmptyTheme or Resource must be a String, or the cast
        // throws.
        if (mData[position] is Theme) {
            (holder as ThemeHolder).bindView(mData[position] as Theme)
        } else if (mData[position] is EmptyTheme) {
            (holder as ClosedThemeHolder).bindView(mData[position] as EmptyTheme)
        } else if (mData[position] is Resource) {
            (holder as ResourceHolder).bindView(mData[position] as Resource)
        } else {
            (holder as SectionTypeHolder).bindView(mData[position] as String)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a String header at position 0 yields SECTION_TYPE.ordinal, which is 2.
        return if (mData[position] is Theme) Category.THEME_TYPE.ordinal else if (mData[position] is EmptyTheme) Category.CLOSED_THEME_TYPE.ordinal else if (mData[position] is Resource) Category.RESOURCE_TYPE.ordinal else Category.SECTION_TYPE.ordinal
    }

    internal fun setData(data: ArrayList<Any>) {
        mData = data
    }

    internal fun doBindDownloadService() {
        val download = Intent(mContext, DocumentDownloadService::class.java)
        // BIND_AUTO_CREATE starts the service if needed; the connection callbacks arrive later on
        // the main thread.
        mContext.bindService(download, mConnection, Context.BIND_AUTO_CREATE)
    }

    internal fun doUnbindDownloadService() {
        // Must follow doBindDownloadService with the same connection; unbinding a connection that
        // was never bound throws IllegalArgumentException.
        mContext.unbindService(mConnection)
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The binder is cast to the service's local binder class, which works only when the
            // service runs in the same process.
            mDownloadService = (service as DocumentDownloadService.DocumentDownloadServiceBinder).getService()
            (mContext as IDownloadServiceListener).onInitDownloadService()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Called when the service goes away unexpectedly, not on unbind; holders keep whatever
            // reference they were given.
            mDownloadService = null
        }
    }

    internal interface IDownloadServiceListener {
        fun onInitDownloadService()
    }
}
