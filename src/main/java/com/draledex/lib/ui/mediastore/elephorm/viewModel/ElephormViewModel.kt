/*
 * Loads the list of categories once per ViewModel, first from a SharedPreferences cache that is
 * valid for one day and otherwise from a remote ObservableTaskServices task. fetchCategories moves
 * mFetchStatus to IN_PROGRESS under a lock and then tries the cache before the server. The server
 * result reaches mRemoteListener, which parses it on a background thread, refills mCategoryList
 * and writes the cache. Progress, success and failure are reported to the single Listener on the
 * UI thread, so setListener should be called before fetchCategories. onCleared detaches the
 * observer from the task.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewModel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.lifecycle.AndroidViewModel

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.draledex.lib.comm.ObservableTask.ObservableTaskServices
import com.draledex.lib.data.services.elephorm.ElephormCategory

import java.util.Calendar
import java.util.Observable
import java.util.Observer

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The ElephormViewModel class.
 */
class ElephormViewModel(application : Application) : AndroidViewModel(application) {

    /**
     * Kept here for callers; nothing in this class reads or writes either current category.
     */
    var mCurrentCategory: ElephormCategory? = null
    var mCurrentSubCategory: ElephormCategory? = null

    /**
     * Refilled in place by onFetchDataSuccess, so any reference to this list stays valid across
     * fetches.
     */
    val mCategoryList = arrayListOf<ElephormCategory>()
    internal var mListener: Listener? = null
    internal var mFetchStatus = FetchStatus.NOT_STARTED
    private var mFetchCategoriesTask: ObservableTaskServices? = null
    private var mShared: SharedPreferences? = null


    init {
        mShared = PreferenceManager.getDefaultSharedPreferences(application)
    }

    enum class FetchStatus {
        NOT_STARTED,
        SUCCESS,
        FAILED,
        IN_PROGRESS
    }

    fun fetchCategories(context: Context) {

        doAsync {

            // The lock makes check-and-set atomic, so two overlapping calls cannot both start a
            // fetch; NOT_STARTED and FAILED let a new fetch begin.
            synchronized(this@ElephormViewModel) {
                // Check if we are already fetching or done fetching
                if (mFetchStatus == FetchStatus.IN_PROGRESS || mFetchStatus == FetchStatus.SUCCESS) {

                    // Ignore
                    return@doAsync
                }

                //
                // Update fetch status to in progress
                //
                mFetchStatus = FetchStatus.IN_PROGRESS
            }
            uiThread { mListener?.onFetchCategoriesInProgress() }

            if (loadDataFromCache()) {
                uiThread { mListener?.onFetchCategoriesSuccess() }
            } else {
                // Returns once the observer is attached; the status stays IN_PROGRESS until
                // mRemoteListener sets SUCCESS or FAILED.
                loadDataFromServer(context)
            }
        }
    }


    fun setListener(listener: Listener?) {
        mListener = listener
    }

    override fun onCleared() {
        // Detaching keeps the task from calling back into a cleared ViewModel and its listener.
        mFetchCategoriesTask?.deleteObserver(mRemoteListener)
        super.onCleared()
    }

    interface Listener {
        /**
         * Invoked when fetch categories failed
         */
        fun onFetchCategoriesFailed()

        /**
         * Invoked when fetch categories started
         */
        fun onFetchCategoriesInProgress()

        /**
         * Invoked when fetch categories proceeded successfully
         */
        fun onFetchCategoriesSuccess()
    }

    private fun loadDataFromServer(context: Context) {
        //
        // Build categories fetching observing task
        // Observe fetching result
        //
        mFetchCategoriesTask = ObservableTaskServices(context, ObservableTaskServices.GET_ELEPHORM_CATEGORIES, "", "")

        mFetchCategoriesTask?.addObserver(mRemoteListener)
    }

    /**
     * Categories listener to get fetching result
     */
    private val mRemoteListener = object : Observer {
        // Any response that begins with {"ERROR": counts as a failure; anything else is treated as
        // category JSON.
        override fun update(observable: Observable?, arg: Any?) {
            //
            // Process the result in background
            //
            doAsync {

                //
                // Get fetching result
                //
                val response = (observable as ObservableTaskServices).getmResult()

                //
                // Check for any failure during fetching
                //
                if (response.startsWith("{\"ERROR\":")) {

                    //
                    // Fetching failed detected
                    //

                    mFetchStatus = FetchStatus.FAILED
                    uiThread { mListener?.onFetchCategoriesFailed() }
                } else {

                    //
                    // Fetching succeeded
                    //

                    try {
                        // Parsing runs first, so a malformed response throws before the cache is
                        // written and is never stored.
                        onFetchDataSuccess(response)
                        persistDataInCache(response)
                        uiThread { mListener?.onFetchCategoriesSuccess() }
                    } catch (e: JsonParseException) {
                        mFetchStatus = FetchStatus.FAILED
                        uiThread { mListener?.onFetchCategoriesFailed() }
                    }
                }
            }
        }
    }

    private fun loadDataFromCache() : Boolean {
        // -1 marks the case where no list has ever been cached.
        val savedDate = mShared!!.getLong(PREF_KEY_CATEGORY_LIST_CREATION_DATE, -1)

        if (savedDate == -1L) {
            return false
        }

        // Cached data is valid for one day
        if (Calendar.getInstance().timeInMillis - savedDate < 86400000) {
            // Reached only when the cache is less than 86,400,000 ms (one day) old; for example, a
            // list saved 36,000,000 ms ago is still used.
            val cacheData = mShared!!.getString(PREF_KEY_CATEGORY_LIST, "") ?: ""

            // An empty or missing string falls through to false, which sends fetchCategories to
            // the server.
            if (cacheData.isNotEmpty()) {
                try {
                    onFetchDataSuccess(cacheData)
                    return true
                } catch (e: JsonParseException) {
                    return false
                }
            }
        }

        return false
    }

    internal fun persistDataInCache(remoteData: String) {
        // Two separate edits are applied asynchronously; the timestamp records the time of
        // writing, not the time the server answered.
        mShared?.edit()?.putString(PREF_KEY_CATEGORY_LIST, remoteData)?.apply()
        mShared?.edit()?.putLong(PREF_KEY_CATEGORY_LIST_CREATION_DATE, Calendar.getInstance().timeInMillis)?.apply()
    }

    internal fun onFetchDataSuccess(data: String) {
        val categories = loadCategoriesFromJson(data)
        // SUCCESS is set only after parsing returns, because a JsonParseException from
        // loadCategoriesFromJson skips every line below it.
        mFetchStatus = FetchStatus.SUCCESS
        mCategoryList.clear()
        mCategoryList.addAll(categories)
    }

    private fun loadCategoriesFromJson(json: String): ArrayList<ElephormCategory> {
        // TypeToken keeps the ArrayList element type that erasure would otherwise lose, so Gson
        // builds ElephormCategory objects.
        val categoriesType = object : TypeToken<ArrayList<ElephormCategory>>() {}.type
        return Gson().fromJson(json, categoriesType)
    }

    companion object {
        private const val PREF_KEY_CATEGORY_LIST = "elephormCategoryList"
        private const val PREF_KEY_CATEGORY_LIST_CREATION_DATE = "elephormCategoryList-CreationDate"
    }
}
