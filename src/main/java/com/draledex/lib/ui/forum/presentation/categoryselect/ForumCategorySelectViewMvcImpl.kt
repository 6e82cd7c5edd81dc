/*
 * Builds the forum category picker: it inflates a layout holding a loading spinner, an expandable
 * category list inside a card, and a general forum entry, then forwards user picks to every
 * registered listener. Construction starts in a loading state, with the spinner visible and the
 * list hidden. bindCategories ends that state once data arrives. Category clicks come back from
 * the adapter through onCategoryClicked, and both kinds of click fan out through the inherited
 * listeners collection.
 */
package com.draledex.lib.ui.forum.presentation.categoryselect

import android.animation.LayoutTransition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.assiduityTracking.presentation.adapter.CustomItemAnimator
import com.draledex.lib.ui.forum.presentation.adapter.CategoryExpandableAdapter
import com.draledex.lib.ui.forum.presentation.adapter.CategoryExpandableAdapterImpl
import com.draledex.lib.ui.forum.presentation.model.ParcoursCategoryItem
import com.draledex.lib.ui.forum.presentation.model.ParcoursItem
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class ForumCategorySelectViewMvcImpl(
    inflater: LayoutInflater,
    parent: ViewGroup?
) : BaseObservableViewMvc<ForumCategorySelectViewMvc.Listener>(), ForumCategorySelectViewMvc,
    CategoryExpandableAdapter.Listener {

    private val categoryListCardView: CardView
    private val expandableRecyclerView: RecyclerView
    private val recyclerGroupAdapter: CategoryExpandableAdapter
    private val progressBar: ProgressBar

    init {
        // Inflating with attachToRoot false uses parent only for layout parameters, so the caller
        // decides when the view is added.
        val view = inflater.inflate(R.layout.layout_parcours_category_list, parent, false)
        rootView = view
        expandableRecyclerView = (rootView.findViewById(R.id.expandable_category_list) as RecyclerView)
        categoryListCardView = rootView.findViewById(R.id.category_list_cardView) as CardView
        progressBar = rootView.findViewById<ProgressBar>(R.id.category_progress) as ProgressBar
        // Later lines enable CHANGING transitions on the root, so size changes such as the list
        // appearing animate over 150 ms.
        rootView.findViewById<View>(R.id.general_forum_clickable_view).setOnClickListener { onGeneralForumClicked() }
        (rootView as ViewGroup).layoutTransition
            .enableTransitionType(LayoutTransition.CHANGING)
        (rootView as ViewGroup).layoutTransition
            .setDuration(150)
        // The adapter gets this view as its Listener, which is how its category clicks reach
        // onCategoryClicked.
        recyclerGroupAdapter = CategoryExpandableAdapterImpl(this)
        initRecyclerView(recyclerGroupAdapter as CategoryExpandableAdapterImpl)
        initProgressState()
    }

    private fun initProgressState() {
        with(progressBar) {
            visibility = View.VISIBLE
        }
        with(expandableRecyclerView) {
            visibility = View.GONE
        }
    }


    override fun bindCategories(adapterData: Map<ParcoursItem, List<ParcoursCategoryItem>>) {
        // An empty map hides the whole card but leaves the spinner and list visibility as they
        // were. A non-empty map is bound first and then swaps the spinner for the list.
        if (adapterData.isEmpty())
            categoryListCardView.visibility = View.GONE
        else if (adapterData.isNotEmpty()) {
            recyclerGroupAdapter.bindData(adapterData)
            with(expandableRecyclerView) {
                visibility = View.VISIBLE
            }
            with(progressBar) {
                visibility = View.GONE
            }
        }



    }

    private fun initRecyclerView(adapter: CategoryExpandableAdapterImpl) {
        expandableRecyclerView.adapter = adapter
        // A span count of 1 makes the grid a single column.
        expandableRecyclerView.layoutManager = GridLayoutManager(context, 1)
        expandableRecyclerView.isNestedScrollingEnabled = false
        expandableRecyclerView.itemAnimator = CustomItemAnimator()
        // Removals happen instantly and moves take 50 ms, so expanding or collapsing groups
        // animates briefly.
        if (expandableRecyclerView.itemAnimator != null) {
            expandableRecyclerView.itemAnimator!!.removeDuration = 0
            expandableRecyclerView.itemAnimator!!.moveDuration = 50
        }

    }


    override fun onCategoryClicked(categoryItem: ParcoursCategoryItem) {
        listeners.forEach {
            it.onCategorySelected(categoryItem)
        }
    }

    /**
     * This is public and is also wired to the general forum view's click listener in init.
     */
    fun onGeneralForumClicked() {
        listeners.forEach {
            it.onGeneralForumClicked()
        }
    }
}
