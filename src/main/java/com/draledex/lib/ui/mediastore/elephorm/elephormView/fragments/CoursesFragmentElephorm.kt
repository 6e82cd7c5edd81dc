/*
 * Shows the trainings of one course in a list, taking them from the in-memory list, then from a
 * per-course cache in the default SharedPreferences that is under 24 hours old, and otherwise from
 * a remote ObservableTaskServices. bindDataToViewMvc picks the source, and loadDataFromServer
 * registers mFetchDataListener on the task. When the task notifies, the listener converts and
 * parses the JSON, writes the cache, replaces and sorts the list and binds again. The observer is
 * attached in onStart and detached in onStop, and bindData and reset drop the task so the next
 * load starts a new one for the current course.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draledex.lib.comm.ObservableTask.ObservableTaskServices
import com.draledex.lib.data.services.elephorm.ElephormTraining
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CoursesElephormView
import com.draledex.lib.ui.mediastore.elephorm.utils.Utf8ReFormatElephorm
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc.CoursesElephormViewMvc
import com.studilib.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Observer
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CoursesFragmentElephorm : BaseElephormFragment<CoursesElephormViewMvc, CoursesElephormView.Listener, CoursesElephormViewMvc.Listener>(), CoursesElephormView {

    private var mFetchDataFromRemoteTask: ObservableTaskServices? = null
    private var mSavedScrollPosition = 0
    private var mShared: SharedPreferences? = null

    internal var mElephormTrainingList: ArrayList<ElephormTraining> = ArrayList()
    internal var mCourseId = ""
    internal var mSubCategoryName = ""

    /**
     * Turns a clicked row position into that training's mEan13, so the list must still match what
     * the view shows when a click arrives.
     */
    override var mViewMvcListener: CoursesElephormViewMvc.Listener = object : CoursesElephormViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            mListener?.onCourseClicked(mElephormTrainingList[position].mEan13, position)
        }

        override fun onUserSwipeRight() {
            mListener?.onUserSwipedBack()
        }
    }

    /**
     * Runs when the remote task notifies. Parsing and cache writes happen off the UI thread, and
     * every view or list change goes back through uiThread.
     */
    private val mFetchDataListener = Observer { it, _ ->
        doAsync {
            uiThread {
                mViewMvc?.showProgressBar(false)
            }

            val result = (it as ObservableTaskServices).getmResult()

            // A failed fetch comes back as a JSON object starting with an ERROR key instead of an
            // array. It is logged and shown as a toast, and nothing is cached or bound.
            if (result.startsWith("{\"ERROR\":")) {
                Log.e("CoursesFragmentElephorm", "ERROR - Fetch data failed (courseID: $mCourseId). Reason: $result")

                uiThread {
                    // The fragment may have been detached while the request ran, and mContext is
                    // only used for the toast while it is still added.
                    if (isAdded) {
                        Toast.makeText(mContext, mContext.getString(R.string.elephorm_error_message_toast_courses) + " " + mSubCategoryName, Toast.LENGTH_LONG).show()
                    }
                }
            } else {

                val formattedResult = formatResultToUtf8(result)
                val arrayType = object : TypeToken<ArrayList<ElephormTraining>>() {}.type

                val fetchedTrainingList = Gson().fromJson<ArrayList<ElephormTraining>>(formattedResult, arrayType)

                // The cache holds the converted string, under the key built from the current
                // sub-category name and course id.
                persistDataInCache(formattedResult)

                uiThread {
                    mElephormTrainingList.clear()
                    mElephormTrainingList.addAll(fetchedTrainingList)
                    sortListByDate()

                    // The list is now non-empty, so this call binds it directly without touching
                    // the cache or server.
                    bindDataToViewMvc()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args: Bundle? = arguments

        // Missing arguments or keys leave both fields empty, so the cache keys become just "-" and
        // "-CreationDate".
        if (args != null) {
            mCourseId = args.getString(ID_COURSE, "")
            mSubCategoryName = args.getString(NAME_SUB_CATEGORY, "")
        }

        mShared = PreferenceManager.getDefaultSharedPreferences(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewMvc = CoursesElephormViewMvc(inflater, container)
        return mViewMvc?.rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved position is later reapplied only when the list is loaded from cache.
        outState.putInt(RECYCLER_SCROLL_POSITION, mViewMvc!!.getScrollPosition())
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null && savedInstanceState.containsKey(RECYCLER_SCROLL_POSITION)) {
            mSavedScrollPosition = savedInstanceState.getInt(RECYCLER_SCROLL_POSITION)
        }
    }

    override fun onStart() {
        super.onStart()
        // A task started before the fragment stopped is reattached here, so a result that arrives
        // later still updates the list.
        mFetchDataFromRemoteTask?.addObserver(mFetchDataListener)
    }

    override fun onStop() {
        mFetchDataFromRemoteTask?.deleteObserver(mFetchDataListener)
        super.onStop()
    }

    /**
     * An empty list means no data yet, so it tries the cache first and falls back to the server. A
     * non-empty list is rebound as is, without restoring scroll.
     */
    override fun bindDataToViewMvc() {
        doAsync {
            if (mElephormTrainingList.isEmpty()) {
                if (loadDataFromCache()) {
                    Log.i("CoursesFragmentElephorm", "loaded Data From Cache: " + mElephormTrainingList.size + ", binding data....")

                    uiThread {
                        mViewMvc?.bindData(mElephormTrainingList)
                        mViewMvc?.setScrollPosition(mSavedScrollPosition)
                    }

                } else {
                    Log.e("CoursesFragmentElephorm", "loaded Data From Cache failed - loading data from server")
                    loadDataFromServer()
                }
            } else {
                uiThread {
                    mViewMvc?.bindData(mElephormTrainingList)
                }
            }
        }
    }

    override fun bindData(title: String, id: String) {
        mSubCategoryName = title
        mCourseId = id
        mElephormTrainingList.clear()
        // The old task is detached and dropped, so a late result for the previous course cannot
        // fill the list. loadDataFromServer will create a new task for the new id.
        mFetchDataFromRemoteTask?.deleteObserver(mFetchDataListener)
        mFetchDataFromRemoteTask = null

        bindDataToViewMvc()
    }

    override fun reset() {
        // Returns the fragment to a blank state, with no course, no listener, no data and no
        // pending task.
        super.reset()

        mElephormTrainingList.clear()
        mFetchDataFromRemoteTask?.deleteObserver(mFetchDataListener)
        mFetchDataFromRemoteTask = null
        mCourseId = ""
        mSubCategoryName = ""
        mListener = null
        mSavedScrollPosition = 0
    }

    //Should be called asynchronously
    private fun loadDataFromServer() {
        doAsync {
            uiThread {
                mViewMvc?.showProgressBar(true)
            }

            // An existing task is reused, so it is registered again with its original course id
            // instead of a new request being built.
            if (mFetchDataFromRemoteTask == null) {
                mFetchDataFromRemoteTask = ObservableTaskServices(mContext, ObservableTaskServices.GET_ELEPHORM_TRAININGS, "", mCourseId)
            }

            mFetchDataFromRemoteTask!!.addObserver(mFetchDataListener)
        }
    }

    private fun loadDataFromCache(): Boolean {
        // A value of -1 means nothing was ever cached for this name and course pair.
        val creationDate = mShared!!.getLong("$mSubCategoryName-$mCourseId-CreationDate", -1L)

        if (creationDate == -1L) {
            return false
        }

        val now = Calendar.getInstance().timeInMillis

        //CACHE lifetime is 24 hours if more - load from server
        if (now - creationDate < 86400000L) {
            val formattedResult = mShared!!.getString("$mSubCategoryName-$mCourseId", "") ?: ""
            // An empty stored string counts as a cache miss, and the method returns false.
            if (formattedResult.isNotEmpty()) {
                val arrayType = object : TypeToken<ArrayList<ElephormTraining>>() {}.type
                val convertedUtf8 = formatResultToUtf8(formattedResult)

                val fetchedTrainingList = Gson().fromJson<ArrayList<ElephormTraining>>(convertedUtf8, arrayType)

                mElephormTrainingList.clear()
                mElephormTrainingList.addAll(fetchedTrainingList)

                sortListByDate()

                return true
            }
        }

        return false
    }

    //Should be called asynchronously
    internal fun persistDataInCache(remoteData: String) {
        // The data and its timestamp are written as two separate edits under "<name>-<id>" and
        // "<name>-<id>-CreationDate".
        mShared?.edit()?.putString("$mSubCategoryName-$mCourseId", remoteData)?.apply()
        mShared?.edit()?.putLong("$mSubCategoryName-$mCourseId-CreationDate", Calendar.getInstance().timeInMillis)?.apply()
    }

    internal fun formatResultToUtf8(result: String): String {
        return Utf8ReFormatElephorm.convert(result)
    }

    internal fun sortListByDate() {
        // Published dates must match this pattern exactly, including milliseconds, and no time
        // zone is parsed.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.FRANCE)

        // Trainings with no date get the epoch written into the item itself, so they sort after
        // the dated ones.
        mElephormTrainingList.sortWith(Comparator { m1, m2 ->
            if (m1.mPublishedDate == null) {
                m1.mPublishedDate = formatter.format(Date(0L))
            }

            if (m2.mPublishedDate == null) {
                m2.mPublishedDate = formatter.format(Date(0L))
            }

            val date1 = formatter.parse(m1.mPublishedDate).time
            val date2 = formatter.parse(m2.mPublishedDate).time
            // This sorts newest first. With m1 dated 2020 and m2 dated 2021, date2 - date1 is
            // positive, so the comparator returns 1 and m1 goes after m2.
            when {
                date1 == date2 -> 0
                date2 - date1 > 0 -> 1
                else -> -1
            }
        })
    }

    override fun getItemPositionById(itemId: String): Int {
        // Returns -1 when no training has that mEan13.
        return mElephormTrainingList.indexOfFirst {
            it.mEan13 == itemId
        }
    }

    companion object {
        private const val ID_COURSE = "id_sub_category"
        private const val NAME_SUB_CATEGORY = "name_sub_category"
        private const val RECYCLER_SCROLL_POSITION = "RECYCLER_SCROLL_POSITION"

        /**
         * Stores the name and id under the same keys that onCreate reads back.
         */
        fun newInstance(subCategoryName: String, courseId: String): CoursesFragmentElephorm {
            val fragment = CoursesFragmentElephorm()
            val args = Bundle()
            args.putString(NAME_SUB_CATEGORY, subCategoryName)
            args.putString(ID_COURSE, courseId)
            fragment.arguments = args

            return fragment
        }
    }
}
