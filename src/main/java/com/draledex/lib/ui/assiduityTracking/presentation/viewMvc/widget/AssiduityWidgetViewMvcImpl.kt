/*
 * Drives a widget that lists project assiduity entries in a RecyclerView and switches to a no-item
 * text when there is no data. Construction inflates the layout, wires the adapter, starts in the
 * empty state and registers the expander click listener. bindItems either hands the map to the
 * adapter and shows the list, or clears it; lists longer than three rows start collapsed behind a
 * see-more toggle. The expanded flag is saved to and restored from a Bundle next to the adapter's
 * own state, and after release the toggle only reacts again once initialize has run.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.assiduityTracking.presentation.adapter.AssiduityExpandableAdapter
import com.draledex.lib.ui.assiduityTracking.presentation.adapter.AssiduityExpandableRecyclerAdapterImpl
import com.draledex.lib.ui.assiduityTracking.presentation.adapter.CustomItemAnimator
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.module_presentation_base.extensions.gone
import com.draledex.module_presentation_base.extensions.visible
import com.draledex.module_presentation_base.viewMvc.BaseViewMvc
import com.studilib.R

class AssiduityWidgetViewMvcImpl(inflater: LayoutInflater, viewGroup: ViewGroup?) : BaseViewMvc(), AssiduityWidgetViewMvc {

    companion object {
        /**
         * Bundle key for whether the list was expanded; a missing entry is read back as false, so
         * the list restores collapsed.
         */
        private const val BUNDLE_TAG_IS_LIST_EXPANDED = "IS_LIST_EXPANDED"
        /**
         * Number of rows shown while collapsed; only lists longer than this get the expander.
         */
        private const val COLLAPSED_MAX_ITEM_COUNT = 3
    }

    // Root view must be set before the child views are looked up
    init {
        setRootView(inflater.inflate(R.layout.assiduity_widget, viewGroup, false))
    }

    //------------------------------------//
    //CREATED VIEW
    //------------------------------------//
    private val recyclerView: RecyclerView = findViewById(R.id.recyclerview)
    private val textviewExpander: TextView = findViewById(R.id.colapse_expand_textview)
    private val textViewForNoItemCase: TextView = findViewById(R.id.no_item_textview)

    //------------------------------------//
    //ADAPTER
    //------------------------------------//
    private val adapter: AssiduityExpandableAdapter = AssiduityExpandableRecyclerAdapterImpl()

    /**
     * Runs after the view fields and the adapter are set, because Kotlin runs initializers in
     * declaration order; the cast is needed because the RecyclerView takes the concrete adapter
     * type.
     */
    init {
        initRootView()
        initRecyclerView(adapter as AssiduityExpandableRecyclerAdapterImpl)
        resetView()
        registerListeners()
    }

    override val count: Int get() = adapter.itemCount

    override fun initialize() {
        resetView()
        registerListeners()
    }

    override fun release() {
        unregisterListeners()
        adapter.release()
    }

    /**
     * An empty map clears the adapter and shows the no-item text instead of binding zero rows.
     */
    override fun bindItems(items: Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>) {
        if (items.isNotEmpty()) {
            updateView(items)
        } else {
            resetView()
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putBoolean(BUNDLE_TAG_IS_LIST_EXPANDED, adapter.isListExpanded)
        adapter.onSaveInstanceState(bundle)
    }

    /**
     * Adapter state is restored first, then the saved flag expands or collapses the list and sets
     * the expander label to match.
     */
    override fun onRestoreInstanceState(bundle: Bundle) {
        adapter.onRestoreInstanceState(bundle)
        expandListview(bundle.getBoolean(BUNDLE_TAG_IS_LIST_EXPANDED, false))
    }

    private fun resetView() {
        showEmptyView()
        adapter.resetData()
    }

    /**
     * Order matters here: showRecyclerView hides the expander, and initExpanderView then shows it
     * again only when the list is long enough.
     */
    private fun updateView(items: Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>) {
        adapter.bindData(items)
        showRecyclerView()
        initExpanderView()
    }

    private fun showRecyclerView() {
        recyclerView.visible()
        textViewForNoItemCase.gone()
        textviewExpander.gone()
    }

    private fun showEmptyView() {
        textViewForNoItemCase.visible()
        textviewExpander.gone()
        recyclerView.gone()
    }

    /**
     * With 5 rows, 5 > 3, so the list collapses to 3 rows and the expander shows the see-more
     * label. With 3 rows the expander stays hidden. Expander visibility is only changed here, not
     * in expandListview.
     */
    private fun initExpanderView() {
        if (adapter.itemCount > COLLAPSED_MAX_ITEM_COUNT) {
            adapter.collapseList(COLLAPSED_MAX_ITEM_COUNT)
            textviewExpander.text = context.getString(R.string.assiduity_see_more_label)
            textviewExpander.visible()
        } else {
            textviewExpander.gone()
        }
    }

    private fun expandListview(expand: Boolean = true) {
        if (expand) {
            adapter.expandList()
            textviewExpander.text = context.getString(R.string.assiduity_see_less_label)
        } else {
            adapter.collapseList(COLLAPSED_MAX_ITEM_COUNT)
            textviewExpander.text = context.getString(R.string.assiduity_see_more_label)
        }
    }

    /**
     * Animates size changes of the root, so the widget resizes smoothly when the list expands or
     * collapses.
     */
    private fun initRootView() {
        (rootView as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    private fun initRecyclerView(adapter: AssiduityExpandableRecyclerAdapterImpl) {
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.itemAnimator = CustomItemAnimator()
        if (recyclerView.itemAnimator != null) {
            // Removed rows vanish at once, while the remaining rows slide into place over 150 ms.
            recyclerView.itemAnimator!!.removeDuration = 0
            recyclerView.itemAnimator!!.moveDuration = 150
        }
    }

    private fun unregisterListeners() {
        textviewExpander.setOnClickListener(null)
    }

    private fun registerListeners() {
        // Each tap flips the adapter's expanded state, and that state picks the label set in
        // expandListview.
        textviewExpander.setOnClickListener {
            expandListview(!adapter.isListExpanded)
        }
    }
}
