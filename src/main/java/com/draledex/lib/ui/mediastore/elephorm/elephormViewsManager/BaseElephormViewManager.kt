/*
 * Manages a left-to-right stack of up to three browsing levels (category, sub-category, courses)
 * inside one container, with each level in its own view group. Each bind call first drops every
 * level stacked after it, reuses or builds the level's view, binds the data, and then either adds
 * the view (registering it in the shared maps and list and resizing every level) or just updates
 * its title. Removal can be delayed; a pending set lets a later bind of the same level cancel it.
 * Subclasses supply the group creation, sizing rules and title notification.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.draledex.lib.data.services.elephorm.ElephormCategory
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CategoryElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CoursesElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormViewProvider
import com.draledex.lib.ui.mediastore.elephorm.elephormView.SubCategoryElephormView
import com.studilib.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Holds shared per-level state keyed by view type: mViewList gives stacking order, and the maps
 * give each level's view, group, title and size. onAddView fills these entries together and
 * removeViewFromLists drops them together.
 */
abstract class BaseElephormViewManager(
        protected val mContext: Context,
        private val mElephormViewProvider: ElephormViewProvider,
        private var mEventsListener: ViewManagerEvents? = null
) : ElephormViewManager, SubCategoryElephormView.Listener, CoursesElephormView.Listener, CategoryElephormView.Listener {

    abstract val mContainer:ViewGroup
    protected var mListener: ElephormViewManager.Listener? = null
    /**
     * Zero or less removes levels at once; a positive value defers each removal by that many
     * milliseconds.
     */
    protected var mRemovingViewDelay:Long = 0
    protected val mIsTablet = mContext.resources.getBoolean(R.bool.isTablet)
    protected val mViewTypeToElephormViewMapper = HashMap<ElephormHelper.ViewType, ElephormView<*>>(0)
    protected val mViewTypeToTitle = HashMap<ElephormHelper.ViewType,String>(0)
    protected val mViewTypeToViewGroupMapper = HashMap<ElephormHelper.ViewType, ViewGroup>(0)
    /**
     * Order of the stacked levels; the index of a level here drives both its size and which level
     * counts as its parent.
     */
    protected val mViewList = ArrayList<ElephormHelper.ViewType>(0)
    protected val mViewTypeToSizeViewType = HashMap<ElephormHelper.ViewType,ElephormHelper.SizeViewType>(3)
    // Levels whose delayed removal is still to come.
    private val mPendingRemovals = HashSet<ElephormHelper.ViewType>()

    override fun onResume() {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    /**
     * Clears every map and the list and empties the container, so the next bind starts from an
     * empty stack.
     */
    protected open fun onDestroy() {
        mListener = null
        mContainer.removeAllViews()
        mViewTypeToElephormViewMapper.clear()
        mViewTypeToViewGroupMapper.clear()
        mViewTypeToTitle.clear()
        mViewList.clear()
        mViewTypeToSizeViewType.clear()
    }

    override fun setListener(listener: ElephormViewManager.Listener?) {
        this.mListener = listener
    }

    override fun setEventsListener(listener: ViewManagerEvents?) {
        mEventsListener = listener
    }

    override fun bindCategoryView(title:String,categoryList: List<ElephormCategory>) {
        val viewType = ElephormHelper.ViewType.CATEGORY

        // Keeps only the levels up to and including this one, so a sub-category or courses level
        // never outlives a new category list.
        removeAllChildViewsOf(viewType)

        val viewGroup = getOrCreateViewGroupForView(viewType)
        val elephormView = getElephormView<CategoryElephormView>(viewType)

        mEventsListener?.onBeforeBindingDataToView(mContainer,viewGroup,elephormView)
        // Passes a copy of the list rather than the caller's instance.
        elephormView.bindData(categoryList.toList())
        elephormView.setListener(this)
        mEventsListener?.onAfterDataBindToView(mContainer,viewGroup,elephormView)

        manageView(viewGroup, elephormView, viewType,title)
    }

    override fun setRemovingViewDelay(durationInMillis: Long) {
        mRemovingViewDelay = durationInMillis
    }

    override fun bindSubCategoryView(title:String, id: String, subCategoryList: List<ElephormCategory>) {
        val viewType = ElephormHelper.ViewType.SUB_CATEGORY
        val parentViewType = ElephormHelper.ViewType.CATEGORY

        removeAllChildViewsOf(viewType)

        val viewGroup = getOrCreateViewGroupForView(viewType)
        // May be null when no category level is stacked; manageView then selects nothing in a
        // parent.
        val parentElephormView = mViewTypeToElephormViewMapper[parentViewType]
        val elephormView = getElephormView<SubCategoryElephormView>(viewType)

        mEventsListener?.onBeforeBindingDataToView(mContainer,viewGroup,elephormView)
        elephormView.bindData(title,id, subCategoryList.toList())
        elephormView.setListener(this)
        mEventsListener?.onAfterDataBindToView(mContainer,viewGroup,elephormView)

        manageView(viewGroup, elephormView, viewType,title,parentElephormView, id)
    }

    override fun bindCoursesView(title:String, id: String) {
        val viewType = ElephormHelper.ViewType.COURSES
        val parentViewType = ElephormHelper.ViewType.SUB_CATEGORY

        // With [CATEGORY, SUB_CATEGORY, COURSES] stacked, this leaves all three; a COURSES level
        // shown earlier is reset and reused rather than removed.
        removeAllChildViewsOf(viewType)

        val viewGroup = getOrCreateViewGroupForView(viewType)
        val parentElephormView = mViewTypeToElephormViewMapper[parentViewType]
        val elephormView = getElephormView<CoursesElephormView>(viewType)

        mEventsListener?.onBeforeBindingDataToView(mContainer,viewGroup,elephormView)
        elephormView.bindData(title, id)
        elephormView.setListener(this)
        mEventsListener?.onAfterDataBindToView(mContainer,viewGroup,elephormView)

        manageView(viewGroup, elephormView, viewType,title,parentElephormView, id)
    }

    /**
     * Either attaches a freshly obtained view to its group or treats the bind as an update of a
     * level already on screen; in both cases the parent level ends up with parentItemId selected.
     */
    private fun manageView(viewGroup: ViewGroup, view: ElephormView<*>, viewType: ElephormHelper.ViewType,title:String, parentView:ElephormView<*>? = null, parentItemId:String = ""){

        // A level bound again is no longer on its way out.
        mPendingRemovals.remove(viewType)

        // The root view's parent being this group means the level is already shown, so only the
        // title and parent selection change.
        if(viewGroup != view.rootView!!.parent){

            mEventsListener?.onBeforeAddingViewToViewGroup(mContainer,viewGroup,view)
            viewGroup.addView(view.rootView!!)
            onAddView(viewGroup,view,viewType,title)
            mEventsListener?.onAfterViewAddedToViewGroup(mContainer,viewGroup,view)
            mEventsListener?.onBeforeToUpdateView(mContainer,viewGroup,view)
            // The parent's selection follows the child that has just opened; an empty id reaches
            // selectItem when there is no parent view.
            parentView?.selectItem(parentItemId)
            mEventsListener?.onAfterViewUpdated(mContainer,viewGroup,view)

        }else{

            mEventsListener?.onBeforeToUpdateView(mContainer,viewGroup,view)
            onUpdateView(viewGroup,view,viewType,title)

            // Clears the old selection first so a bind under another parent item moves the
            // highlight instead of adding to it.
            parentView?.unSelectCurrentItem()
            parentView?.selectItem(parentItemId)

            mEventsListener?.onAfterViewUpdated(mContainer,viewGroup,view)

        }

    }


    /**
     * Recomputes the size class of every stacked level from its position, so adding or removing
     * any level resizes all of them.
     */
    private fun resizeContainer(){
        if(mViewList.isEmpty())
            return

        for((index,viewType) in mViewList.withIndex()) {
            val viewGroup = mViewTypeToViewGroupMapper[viewType]!!
            val view = mViewTypeToElephormViewMapper[viewType]!!
            // For example, with two levels stacked, the category gets index 0 of count 2 and the
            // sub-category index 1 of count 2; the subclass maps these to size classes.
            val sizeViewType = getSizeViewTypeByIndex(index, mViewList.size)
            val viewConfig = getViewConfig(viewType, sizeViewType)

            mEventsListener?.onBeforeResizingView(mContainer,viewGroup,view,sizeViewType)
            mViewTypeToSizeViewType[viewType] = sizeViewType
            view.setViewConfiguration(viewConfig)
            onContainerChanged(viewGroup, sizeViewType)
            mEventsListener?.onAfterViewResized(mContainer,viewGroup,view,sizeViewType)
        }
    }

    /**
     * Reuses the cached view after reset() or asks the provider for a new one; the result is cast
     * to whatever type the caller expects.
     */
    private  fun <T:ElephormView<*>> getElephormView(viewType: ElephormHelper.ViewType):T{

        var v = mViewTypeToElephormViewMapper[viewType]

        if(v != null)
            (v as ElephormView<*>).reset()
        else
            v = mElephormViewProvider.buildView(viewType)

        return v as T
    }

    private fun getOrCreateViewGroupForView(viewType: ElephormHelper.ViewType):ViewGroup{

        // Creates a group only for a level not yet in the map; the new group is added to the
        // container at once but is stored in the map only later by onAddView.
        val viewGroup = when (mViewTypeToViewGroupMapper.containsKey(viewType)){
            true->{ mViewTypeToViewGroupMapper[viewType]!! }
            else ->{
                CreateViewGroup().apply {
                    visibility = View.VISIBLE
                    mContainer.addView(this)
                }
            }
        }

        return viewGroup
    }

    // Removes every view stacked after the given view type, starting from the last one
    private fun removeAllChildViewsOf(viewType: ElephormHelper.ViewType){

        if(mViewList.isEmpty())
            return

        // Works on a copy because an immediate removeView deletes entries from mViewList during
        // the loop.
        val removingViewList = ArrayList<ElephormHelper.ViewType>(mViewList.toList())

        // A level not on the stack gives -1, and nothing is removed.
        val lastIndex = removingViewList.indexOf(viewType)

        if(lastIndex != -1) {

            try {

                // Walks from the last level down toward the given one; with [CATEGORY,
                // SUB_CATEGORY, COURSES] and CATEGORY, it removes COURSES, then SUB_CATEGORY.
                for (i in removingViewList.size-1 downTo lastIndex + 1) {
                    removeView(removingViewList[i])
                    if(i == lastIndex + 1){
                        break
                    }
                }

            }finally {
                removingViewList.clear()
            }

        }

    }

    /**
     * Closing a level means the selection in the level before it is gone, so the matching
     * unselection is reported to the listener.
     */
    private fun notifyViewClosed(viewType: ElephormHelper.ViewType){
        when(viewType){
            ElephormHelper.ViewType.SUB_CATEGORY->mListener?.onCategoryUnselected()
            ElephormHelper.ViewType.COURSES -> mListener?.onSubCategoryUnselected()
            else -> {}
        }
    }

    /**
     * Runs the before-removal event, then tears the level down at once or after
     * mRemovingViewDelay; a level unknown to the group map is ignored.
     */
    private fun removeView(viewType:ElephormHelper.ViewType){

        // A level already on its way out is not removed a second time.
        if (viewType in mPendingRemovals)
            return

        val viewGroup = mViewTypeToViewGroupMapper[viewType]
        val view = mViewTypeToElephormViewMapper[viewType]

        viewGroup?.let { group ->

            mEventsListener?.onBeforeRemovingView(mContainer,group,view)

            if(mRemovingViewDelay > 0) {
                // Marks the level pending so that repeated removal requests are skipped and a
                // rebind can cancel the teardown.
                mPendingRemovals.add(viewType)
                doAsync {

                    // Sleeps on a background thread so the UI thread is not blocked; the teardown
                    // itself is posted back to the UI thread.
                    Thread.sleep(mRemovingViewDelay)

                    uiThread {
                        // A level bound again meanwhile stays.
                        if (mPendingRemovals.remove(viewType)) {
                            // Unselects the parent before doRemoveView drops this level from
                            // mViewList, since the parent is found by position in that list.
                            unselectParentViewOf(viewType)
                            doRemoveView(group, view, viewType)
                        }
                    }
                }
            }else{
                unselectParentViewOf(viewType)
                doRemoveView(group,view,viewType)
            }

        }

    }

    /**
     * Resets the view, detaches its group from the container and empties it, then onRemoveView
     * updates the shared state and listeners.
     */
    internal fun doRemoveView(viewGroup:ViewGroup,view:ElephormView<*>?,viewType:ElephormHelper.ViewType){
        view?.reset()
        mContainer.removeView(viewGroup)
        viewGroup.removeAllViews()
        mEventsListener?.onAfterViewRemoved(mContainer,viewGroup,view)
        onRemoveView(viewType)
    }

    /**
     * Registers the level and appends it to mViewList before resizing, so the new level is counted
     * in the size calculation.
     */
    private fun onAddView(viewGroup: ViewGroup, elephormView: ElephormView<*>, viewType: ElephormHelper.ViewType,title: String){
        mViewTypeToElephormViewMapper[viewType] = elephormView
        mViewTypeToViewGroupMapper[viewType] = viewGroup
        mViewTypeToTitle[viewType] = title
        mViewList.add(viewType)
        resizeContainer()
        notifyViewTitleChanged()
    }

    /**
     * An already-shown level keeps its slot and size; only the title changes.
     */
    private fun onUpdateView(viewGroup: ViewGroup, view: ElephormView<*>, viewType: ElephormHelper.ViewType,title:String){
        mViewTypeToTitle[viewType] = title
        notifyViewTitleChanged()
    }

    /**
     * Order matters: the level must leave the lists before resizing, so the remaining levels are
     * sized for the smaller count.
     */
    private fun onRemoveView(viewType:ElephormHelper.ViewType){
        removeViewFromLists(viewType)
        resizeContainer()
        notifyViewClosed(viewType)
        notifyViewTitleChanged()
    }

    private fun removeViewFromLists(viewType: ElephormHelper.ViewType){
        mViewList.remove(viewType)
        mViewTypeToViewGroupMapper.remove(viewType)
        mViewTypeToElephormViewMapper.remove(viewType)
        mViewTypeToTitle.remove(viewType)
        mViewTypeToSizeViewType.remove(viewType)

    }

    /**
     * Finds the level stacked just before this one; a first level (index -1) or a missing one
     * (index -2) has no parent and returns.
     */
    internal fun unselectParentViewOf(viewType:ElephormHelper.ViewType){

        if (mViewList.isEmpty())
            return

        val parentIndex = mViewList.indexOf(viewType) - 1

        if(parentIndex < 0)
            return

        val parentViewType = mViewList[parentIndex]

        (mViewTypeToElephormViewMapper[parentViewType] as?ElephormView<*>)?.unSelectCurrentItem()

    }

    /**
     * Creates an empty group for one level; the base class adds it to mContainer.
     */
    protected abstract fun CreateViewGroup(): ViewGroup

    /**
     * Applies a level's size class to its group after its view configuration is set.
     */
    protected abstract fun onContainerChanged(viewGroup: ViewGroup, sizeViewType: ElephormHelper.SizeViewType)

    protected abstract fun notifyViewTitleChanged()

    /**
     * Chooses a size class from a level's position and the number of stacked levels.
     */
    protected abstract fun getSizeViewTypeByIndex(index: Int, count: Int): ElephormHelper.SizeViewType

    protected abstract fun getViewConfig(viewType: ElephormHelper.ViewType, sizeViewType:ElephormHelper.SizeViewType): ElephormHelper.ElephormViewConfig

    /**
     * Returns false when at most one level is left, after clearing all state, so the caller
     * handles back itself; otherwise closes the last level and returns true.
     */
    override fun onBackClicked():Boolean {

        if(mViewList.size <= 1) {
            onDestroy()
            return false
        }

        // Returns true even when the last level is already pending removal and removeView skips
        // it.
        mViewList.lastOrNull()?.let {
            removeView(it)
            return true
        }

        return false

    }

    /**
     * Passes the sub-category group and view, which may still be null before that level is first
     * bound.
     */
    override fun onCategoryClicked(position: Int) {
        mEventsListener?.onCategoryClicked(mContainer,mViewTypeToViewGroupMapper[ElephormHelper.ViewType.SUB_CATEGORY],mViewTypeToElephormViewMapper[ElephormHelper.ViewType.SUB_CATEGORY])
        mListener?.onCategoryClicked(position)

    }

    override fun onSubCategoryClicked(position: Int) {
        mEventsListener?.onSubCategoryClicked(mContainer,mViewTypeToViewGroupMapper[ElephormHelper.ViewType.COURSES],mViewTypeToElephormViewMapper[ElephormHelper.ViewType.COURSES])
        mListener?.onSubCategoryClicked(position)
    }

    /**
     * Only the course code is forwarded to mListener; the position is not used.
     */
    override fun onCourseClicked(mEan13: String, position: Int) {
        mEventsListener?.onCoursesClicked(mContainer)
        mListener?.onCourseClicked(mEan13)
    }

    /**
     * The events listener sees this as a back click, while mListener is told it was a swipe.
     */
    override fun onUserSwipedBack() {
        mEventsListener?.onBackClicked(mContainer)
        mListener?.onSwipedBack()
    }

}
