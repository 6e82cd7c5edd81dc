/*
 * Base fragment that implements ElephormView by delegating to a view MVC object. Subclasses create
 * mViewMvc in onCreateView and supply mViewMvcListener, which turns view MVC events into calls on
 * mListener. Subclasses also provide data binding and the id-to-position lookup. The view MVC
 * listener is registered in onStart and removed in onStop, and the stored configuration is pushed
 * to the view MVC on each start.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import android.view.View

import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc.ElephormViewMvc
import com.studilib.R

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

abstract class BaseElephormFragment<ElephormViewMvcType : ElephormViewMvc<*, ViewMvcListener>,
                                    FragmentListener : ElephormView.Listener,
                                    ViewMvcListener : ElephormViewMvc.Listener>
    : MyAbstractFragment()
    , ElephormView<FragmentListener> {

    override fun getTitle() = ""

    override fun getPageNameForAnalytics(): String? {
        return getString(R.string.GA_SCREEN_SERVICES_ELEPHORM)
    }

    override fun getAllViews(v: View) {}

    protected var mListener: FragmentListener? = null
    protected var mViewMvc: ElephormViewMvcType? = null

    abstract var mViewMvcListener: ViewMvcListener

    abstract fun bindDataToViewMvc()

    abstract fun getItemPositionById(itemId: String): Int

    override fun isConnected() {}

    override fun notConnected() {}

    /*
    |--------------------------------------------------------------------------------
    | Config
    |--------------------------------------------------------------------------------
    |
    */

    protected var mViewConfig: ElephormHelper.ElephormViewConfig =
        ElephormHelper.ElephormViewConfig()

    override fun setViewConfiguration(viewConfig: ElephormHelper.ElephormViewConfig) {
        // A config with the same hashCode as the current one is ignored, so it is not applied to
        // the view MVC again. Before onCreateView, mViewMvc is null, so the config is only stored
        // and is applied later in onStart.
        if (mViewConfig.hashCode() == viewConfig.hashCode()) return

        mViewConfig = viewConfig

        setUpViewMvc()
    }

    override fun getViewConfiguration() = mViewConfig

    /*
    |--------------------------------------------------------------------------------
    | Overrides
    |--------------------------------------------------------------------------------
    |
    */

    override fun onStart() {
        super.onStart()

        mViewMvc?.registerListener(mViewMvcListener)

        // Reapplies the stored config, which covers a setViewConfiguration call made while
        // mViewMvc was still null.
        setUpViewMvc()
    }

    override fun onStop() {
        // Unregistered before super.onStop, so no view MVC event reaches the listener once the
        // fragment is stopped.
        mViewMvc?.unregisterListener(mViewMvcListener)

        super.onStop()
    }

    /*
    |--------------------------------------------------------------------------------
    | Listener
    |--------------------------------------------------------------------------------
    |
    */

    override fun setListener(listener: FragmentListener) {
        mListener = listener
    }

    /*
    |--------------------------------------------------------------------------------
    | Public inherited methods
    |--------------------------------------------------------------------------------
    |
    */

    protected fun setUpViewMvc() {
        mViewMvc?.setViewConfig(mViewConfig)
    }

    override fun selectItem(itemId: String) {
        doAsync {
            // The id lookup runs on a background thread, and the selection is posted back to the
            // UI thread. A result of -1 means no item has that id, so nothing is selected.
            val itemPosition = getItemPositionById(itemId)

            if (itemPosition == -1) return@doAsync

            uiThread {
                mViewMvc?.selectItem(itemPosition)
            }
        }
    }

    override fun unSelectCurrentItem() {
        mViewMvc?.unSelectCurrentItem()
    }

    override fun reset() {
        mViewMvc?.reset()
    }

    /**
     * Null before onCreateView and after the fragment's view is destroyed.
     */
    override val rootView: View?
        get() = view
}
