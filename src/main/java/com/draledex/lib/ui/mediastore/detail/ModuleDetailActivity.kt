/*
 * Shows one module's themes, resources and documents as a flat list in a RecyclerView. When
 * onInitDownloadService is called, a cursor loader queries themes joined with their resources and
 * documents for the module id. onLoadFinished walks the joined rows three times to build Theme,
 * Resource and DownloadableDocument objects. A background task then flattens them into themes,
 * category-code strings, resources and EmptyTheme placeholders, swaps that list into mList and the
 * adapter on the UI thread, and notifies only changed rows when the item types line up. Quiz
 * scores fetched through ObservableTask are written back to stored documents by
 * mQuizScoreObserver, and favourite failures return through update.
 */
package com.draledex.lib.ui.mediastore.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Provider
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.Theme
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl
import com.draledex.lib.ui.courseopener.CourseOpener
import com.draledex.lib.utils.StringUtils
import com.draledex.lib.utils.UtilDate
import com.draledex.module_features_base.utils.MyLogs
import com.studilib.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Observable
import java.util.Observer

class ModuleDetailActivity : MyAbstractActivity(), LoaderManager.LoaderCallbacks<Cursor>,
        Observer, DetailedMediastoreAdapter.IDownloadServiceListener {

    /**
     * Tracks whether the adapter's download service is bound, so each onResume binds it and each
     * onPause unbinds it only once.
     */
    private var mIsBound: Boolean = false
    /**
     * Set by the first updateQuizResults call, so later loader deliveries don't request every quiz
     * score again; single-document refreshes go through onActivityResult instead.
     */
    private var mQuizScoreUpdated: Boolean = false
    private lateinit var mRecyclerView: RecyclerView
    internal var mAdapter : DetailedMediastoreAdapter? = null
    /**
     * Mirror of what the adapter shows, in display order: Theme, EmptyTheme, category-code String
     * and Resource items. It is only cleared and refilled on the UI thread.
     */
    val mList = ArrayList<Any>()
    private lateinit var mModuleId: String
    private lateinit var mContext: Context
    private var mScrollToResource: String? = null

    companion object {
        const val ARG_MODULE_ID = "module_id"
        const val ARG_SCROLL_TO_RESOURCE_ID = "ScrollToResource"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mediastore_module_detail_activity)
        mContext = applicationContext

        // A missing extra becomes an empty string, because mModuleId is non-null and is later
        // bound as the loader's selection argument.
        mModuleId = intent.getStringExtra(ARG_MODULE_ID) ?: ""
        mScrollToResource = intent.getStringExtra(ARG_SCROLL_TO_RESOURCE_ID)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        supportActionBar!!.title = getString(R.string.module_detail_activity_title)
        mRecyclerView = findViewById(R.id.recycler_view_modules)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        val inflater = LayoutInflater.from(this)
        // The adapter is built over mList; later loads hand it a separate copy through setData.
        mAdapter = DetailedMediastoreAdapter(mList, this, inflater)
        mRecyclerView.adapter = mAdapter
    }

    override fun onInitDownloadService() {
        // initLoader reuses an existing loader with this id rather than starting a new query, so a
        // repeated call doesn't run the join twice.
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_THEME_RESOURCE_DOC_ID, null, this)
    }

    override fun getPageNameForAnalytics(): String {
        return resources.getString(R.string.GA_SCREEN_MODULE_DETAIL)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): androidx.loader.content.Loader<Cursor> {
        if (Provider.CURSOR_LOADER_THEME_RESOURCE_DOC_ID == id) {
            // Themes joined with their resources and documents, each part separated by a delimiter column
            val projection = arrayOf("themes.*",
                                        "\"DELIMITER\"",
                                        "resources.*",
                                        "\"DELIMITER_\"",
                                        "docs.*")

            val selection = "themes.theme_module_id = ?"
            val selectionArgs = arrayOf(mModuleId)

            return Theme.Themes.getThemeCursorLoaderJoinOnChildren(
                    mContext,
                    projection,
                    selection,
                    selectionArgs
            )
        }
        return super.onCreateLoader(id, args)
    }

    override fun onLoadFinished(loader: androidx.loader.content.Loader<Cursor>, cursor: Cursor?) {
        if (Provider.CURSOR_LOADER_THEME_RESOURCE_DOC_ID == loader.id) {
            // Snapshot of the rows currently shown, compared with the new list below to decide
            // between per-row and full notifications.
            val prevList = ArrayList<Any>(mList)
            // An empty cursor leaves the shown list untouched.
            if (cursor!!.moveToFirst()) {
                // Each of the three passes reads every joined row. retrieveThemes starts from the
                // row moveToFirst just selected, and the later passes rewind the cursor
                // themselves.
                val themesList = retrieveThemes(cursor)
                val resList = retrieveResources(cursor, themesList)
                retrieveDocuments(cursor, resList)
                doAsync {
                    val listAdapter = ArrayList<Any>()
                    createListAdapter(themesList, listAdapter)
                    // Only the first delivery asks the server for quiz scores.
                    if (!mQuizScoreUpdated)
                        updateQuizResults(listAdapter)

                    // This block is posted to the UI thread, while the code after it keeps running
                    // in the background. Because it is posted before the notifications below, the
                    // adapter already holds the new data when they run.
                    uiThread {
                        mList.clear()
                        mList.addAll(listAdapter)
                        mAdapter?.setData(ArrayList(listAdapter))
                    }

                    // Example: prev [Theme, String, Resource] and new [Theme, String, Resource]
                    // gives per-row updates. New [EmptyTheme, ...] or a different length gives a
                    // full refresh.
                    if (isSameObjStructure(prevList, listAdapter)) {
                        val indexesToUpdate = checkAndGetItemsIndexToUpdate(prevList, listAdapter)
                        @Suppress("UNUSED_EXPRESSION")
                        indexesToUpdate.forEachIndexed { index, i ->
                            uiThread {
                                // The non-null payload marks the change as partial, which lets
                                // RecyclerView rebind the existing view holder instead of running
                                // a full change animation.
                                mAdapter?.notifyItemChanged(indexesToUpdate.elementAt(index), Any())
                            }
                        }
                    }
                    else {
                        uiThread { mAdapter?.notifyDataSetChanged() }
                    }
                }
            }
        }
        return super.onLoadFinished(loader, cursor)
    }

    private fun isSameObjStructure(prevList: ArrayList<Any>, newList: ArrayList<Any>): Boolean {
        // An empty previous list, as on the first load, always yields false, so the first display
        // uses notifyDataSetChanged.
        var res = !prevList.isEmpty() && prevList.size == newList.size
        if (res) {
            prevList.forEachIndexed { index, item ->
                if ((newList[index]).javaClass != item.javaClass) {
                    res = false
                }
            }
        }
        return res
    }

    // I start by considering that index checked have same type
    private fun checkAndGetItemsIndexToUpdate(
            prevList: ArrayList<Any>,
            newList: ArrayList<Any>
    ): HashSet<Int> {

        // A set, so a resource flagged both for its own values and for one of its documents is
        // notified once.
        val indexesToUpdate = HashSet<Int>()
        prevList.forEachIndexed { index, item ->
            if (item is Theme) {
                if ((newList[index] as Theme).contentValues != item.contentValues) {
                    indexesToUpdate.add(index)
                }
            }
            else if (item is EmptyTheme) {
                if ((newList[index] as EmptyTheme).mTitle != item.mTitle) {
                    indexesToUpdate.add(index)
                }
            }
            else if (item is Resource) {
                if (item.contentValues != (newList[index] as Resource).contentValues) {
                    indexesToUpdate.add(index)
                }
                // Documents are compared by position. If the new resource has fewer documents,
                // getOrNull returns null, which differs from the stored values and flags the row.
                item.mDocumentsList.forEachIndexed { i: Int, doc: DownloadableDocument ->
                    if ((newList[index] as Resource).mDocumentsList.getOrNull(i)?.contentValues != doc.contentValues) {
                        indexesToUpdate.add(index)
                    }
                }
            }
            else if (item is String) {
                if ((newList[index] as String) != item) {
                    indexesToUpdate.add(index)
                }
            }
            else {
                // createListAdapter only produces these four types, so any other item means the
                // lists were built some other way.
                throw RuntimeException(
                        "onLoadFinished() - ERROR - Unknown type -> " + item.javaClass.canonicalName
                )
            }
        }
        return indexesToUpdate
    }

    private fun createListAdapter(
            themesList: ArrayList<Theme>,
            listAdapter: ArrayList<Any>
    ) {

        // Example: a theme available in the past with resources in categories A, A, B yields
        // Theme, "A", r1, r2, "B", r3. A header is emitted whenever the code changes from the
        // previous resource, so the order A, B, A repeats the "A" header.
        themesList.forEach {
            if ((it.mAvailabilityDate < System.currentTimeMillis())
                    && (it.mRessourcesList != null && it.mRessourcesList.isNotEmpty())) {
                listAdapter.add(it)
                var lastCategoryCode = ""
                it.mRessourcesList.forEach { resource ->
                    if (lastCategoryCode != resource.mCategoryCode) {
                        listAdapter.add(resource.mCategoryCode)
                        lastCategoryCode = resource.mCategoryCode
                    }
                    listAdapter.add(resource)
                }
            }
            else {
                // A theme that isn't available yet, or has no resources, shows only its title.
                listAdapter.add(EmptyTheme(it.mTitle))
            }
        }
    }

    private fun retrieveThemes(cursor: Cursor): ArrayList<Theme> {
        val themesList = ArrayList<Theme>()
        // The join repeats the theme columns on every resource and document row, so a Theme is
        // created only when the id changes from the previous row. This relies on one theme's rows
        // being adjacent; split rows would add the theme twice.
        var lastThemeID = ""
        do {
            val theme = Theme.Themes.getThemeFromCursorWithDelimiter(cursor)
            if (lastThemeID != theme.mDbId) {
                lastThemeID = theme.mDbId
                themesList.add(theme)
            }
        }
        while (cursor.moveToNext())

        return themesList
    }

    private fun retrieveResources(cursor: Cursor, themesList: ArrayList<Theme>): ArrayList<Resource> {
        val resList = ArrayList<Resource>()
        // Rewinds, since retrieveThemes left the cursor past the last row.
        cursor.moveToFirst()
        var lastRessource : Resource? = null
        do {
            val res = Resource.buildFromCursorWithDelimiter(cursor)

            // Rows that yield no resource are skipped. Consecutive rows for the same resource, one
            // per document, are collapsed into one object.
            if (res != null && (lastRessource == null || lastRessource.mDbId != res.mDbId)) {
                resList.add(res)
                // Attaches the resource to its theme. A resource whose theme id matches no theme
                // stays only in resList.
                themesList.firstOrNull { it.mDbId == res.mThemeId }
                        ?.mRessourcesList?.add(res)
                lastRessource = res
            }
        }
        while (cursor.moveToNext())

        return resList
    }

    private fun retrieveDocuments(cursor: Cursor, resList: ArrayList<Resource>): List<DownloadableDocument> {
        val docsList = ArrayList<DownloadableDocument>()
        val doc = DownloadableDocumentBuilder()
        var lastDoc: DownloadableDocument? = null
        if (cursor.moveToFirst()) {
            do {
                // One builder is reused for every row; cursor() points it at the current row
                // before each build.
                val outDoc = doc.cursor(cursor).build() as DownloadableDocument?

                if (outDoc != null && (lastDoc == null || lastDoc.mDbId != outDoc.mDbId)) {
                    // Attaches the document to its resource by mRessourceDbId; a document without
                    // a matching resource is dropped.
                    resList.firstOrNull { res -> res.mDbId == outDoc.mRessourceDbId }
                            ?.mDocumentsList?.add(outDoc)

                    lastDoc = outDoc
                }
            } while (cursor.moveToNext())
        }
        return docsList
    }

    // Stores the best scores that the server returns for quiz documents (task 8).
    private val mQuizScoreObserver = Observer { obs, _ ->
        if (!isDestroyed && !isFinishing ) {
            // Runs only while the activity is alive. The task's result is a JSON string, and error
            // replies begin with the {"ERROR": prefix checked below.
            val ot: ObservableTask = obs as ObservableTask
            val result = ot.getmResult()
            if (!result.startsWith("{\"ERROR\":")) {
                // Each entry is one best score, and it names its document through
                // ressource_object_id.
                val arrBestScoreObj = JsonParser().parse(result).asJsonArray
                val resolver = DownloadableDocumentResolverImpl(DownloadableDocumentBuilder())
                if (!arrBestScoreObj.isJsonNull && arrBestScoreObj.size() > 0) {
                    for (i in 0 until arrBestScoreObj.size()) {
                        val best = arrBestScoreObj[i].asJsonObject
                        val idRessource = best.get("ressource_object_id").asString
                        val doc: DownloadableDocument? =
                                resolver.getDocumentWithId(contentResolver, idRessource)
                        if (doc != null) {
                            // The score is stored only if duree is non-zero and the document was
                            // never tried or the server date is newer. Example: stored
                            // mDateLastTry 1000 and server timestamp 2000 updates it; server 500
                            // keeps the stored score.
                            if (best.get("duree").asLong != 0.toLong() &&
                                    ("" == doc.mDateLastTry ||
                                            java.lang.Long.parseLong(UtilDate.getTimeStampStringFromIsoServer(best.get("date_create").asString,applicationContext)) > java.lang.Long.parseLong(doc.mDateLastTry))) {
                                doc.mLastScore = best.get("score").asInt.toString()
                                doc.mDateLastTry = UtilDate.getTimeStampStringFromIsoServer(
                                    best.get("date_create").asString,
                                    applicationContext)
                                // Persists the new score and date through the content resolver;
                                // the list in memory isn't changed here.
                                DownloadableDocument.DownloadableDocuments.updateDocument(contentResolver, doc)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun updateQuizResults(listAdapter: ArrayList<Any>) {
        val quizDocumentIds = ArrayList<Any>()

        MyLogs.d("LoadFinish Quizz")
        listAdapter.forEach {
            if (it is Theme ) {
                // Only the first document of each resource is checked for the quiz type.
                it.mRessourcesList.forEach { res ->
                    if (res.mDocumentsList.size > 0) {
                        val doc = res.mDocumentsList[0]
                        if ("quiz" == doc.mType) {
                            quizDocumentIds.add(res.mDocumentsList[0].mId)
                        }
                    }
                }
            }
        }
        if (quizDocumentIds.size > 0) {
            // Wraps the joined document ids in brackets, so ids a and b form the list "[a,b]" sent
            // with the request.
            val resourceIdString = "[" + StringUtils.explode(quizDocumentIds, ",", "") + "]"
            ObservableTask(mContext, ObservableTask.POST_GET_QUIZZ_INFO, resourceIdString, null).addObserver(mQuizScoreObserver)
        }
        // Set even when no quiz document was found, so the scan isn't repeated on later loads.
        mQuizScoreUpdated = true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 4242 with RESULT_OK and a non-empty id_doc requests the score for that single
        // document. The result is stored as updateQuizResults stores it.
        if (CourseOpener.REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            val idRess = data?.getStringExtra("id_doc")
            if (!idRess.isNullOrEmpty()) {
                // Reads the same extra as idRess, now known to be non-empty.
                val resourceIdString = "[" + data!!.getStringExtra("id_doc") + "]"
                ObservableTask(
                    mContext,
                    ObservableTask.POST_GET_QUIZZ_INFO,
                    resourceIdString,
                    null
                ).addObserver(mQuizScoreObserver)
            }
        }
    }

    override fun update(observable: Observable, data: Any) {
        // Only results of the favourite-marking task are handled; every other notification is
        // ignored.
        if (data is Int && ObservableTask.POST_MARK_RESSOURCE_AS_FAVORITE == data) {
            val ot: ObservableTask = observable as ObservableTask
            val result = ot.getmResult()
            val resourceId = ot.getmId()
            // On error, the favourite state is toggled back
            if (result.startsWith("{\"ERROR\":")) {
                // Reloads the resource by the task's id. The non-null assertion means a missing
                // row throws instead of being skipped.
                val res = Resource.getResourceWithId(contentResolver, resourceId, true)
                res!!.let {
                    it.mIsFavorited = !it.mIsFavorited
                    it.updateFav(this)
                    // Full refresh, because the position of the changed resource isn't tracked
                    // here.
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!mIsBound) {
            mAdapter?.doBindDownloadService()
            mIsBound = true
        }
    }

    override fun onPause() {
        super.onPause()
        if (mIsBound) {
            mAdapter?.doUnbindDownloadService()
            mIsBound = false
        }
    }

    /**
     * These callbacks need no reaction on this screen.
     */
    override fun userDataUpdated() {}

    override fun isConnected() {}

    override fun notConnected() {}
}
