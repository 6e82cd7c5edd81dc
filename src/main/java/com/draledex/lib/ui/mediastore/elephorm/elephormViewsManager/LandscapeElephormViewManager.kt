/*
 * Lays out the drill-down screens side by side in landscape, inside a horizontal LinearLayout that
 * is attached to the parent container at construction. It overrides the hooks of
 * BaseElephormViewManager. getSizeViewTypeByIndex marks each screen LARGE, SMALL or HIDDEN by its
 * position. onContainerChanged turns that mark into a column weight and a visibility, and
 * getViewConfig turns it into a list or card grid. The shared state it reads (mViewList,
 * mViewTypeToTitle, mIsTablet, mListener) lives in the base class.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormViewProvider

class LandscapeElephormViewManager(context: Context, parentContainer: ViewGroup, elephormViewProvider: ElephormViewProvider) :
    BaseElephormViewManager(context, elephormViewProvider) {
    override val mContainer: ViewGroup

    /**
     * The container is built and added to parentContainer in the constructor, so every screen
     * column is placed inside an already attached layout.
     */
    init {
        mContainer = createElephormContainer(context)
        parentContainer.addView(mContainer)
    }


    private fun createElephormContainer(context: Context): ViewGroup {
        val container = LinearLayout(context)
        container.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        container.orientation = LinearLayout.HORIZONTAL
        return container
    }

    /**
     * Each screen gets its own vertical column with a freshly generated id, so the columns can be
     * told apart within the same container.
     */
    override fun CreateViewGroup(): ViewGroup {
        val viewGroup = LinearLayout(mContext)
        viewGroup.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        viewGroup.orientation = LinearLayout.VERTICAL
        viewGroup.visibility = View.VISIBLE
        viewGroup.id = ViewCompat.generateViewId()
        return viewGroup
    }

    /**
     * On a tablet, category and sub-category screens use a one-column list when SMALL and a
     * three-column card grid otherwise. Courses always use two card columns on a tablet. On a
     * phone, every type is a single column, with list items for categories and cards for courses.
     */
    override fun getViewConfig(
        viewType: ElephormHelper.ViewType,
        sizeViewType: ElephormHelper.SizeViewType
    ): ElephormHelper.ElephormViewConfig {
        return when {
            mIsTablet -> when (viewType) {
                ElephormHelper.ViewType.CATEGORY -> ElephormHelper.ElephormViewConfig(
                    orientation = ElephormHelper.OrientationViewType.VERTICAL,
                    itemViewType = if (sizeViewType == ElephormHelper.SizeViewType.SMALL) ElephormHelper.ItemViewType.LIST else ElephormHelper.ItemViewType.CARD,
                    spanCount = if (sizeViewType == ElephormHelper.SizeViewType.SMALL) 1 else 3
                )

                ElephormHelper.ViewType.SUB_CATEGORY -> ElephormHelper.ElephormViewConfig(
                    orientation = ElephormHelper.OrientationViewType.VERTICAL,
                    itemViewType = if (sizeViewType == ElephormHelper.SizeViewType.SMALL) ElephormHelper.ItemViewType.LIST else ElephormHelper.ItemViewType.CARD,
                    spanCount = if (sizeViewType == ElephormHelper.SizeViewType.SMALL) 1 else 3
                )

                ElephormHelper.ViewType.COURSES -> ElephormHelper.ElephormViewConfig(
                    orientation = ElephormHelper.OrientationViewType.VERTICAL,
                    itemViewType = ElephormHelper.ItemViewType.CARD,
                    spanCount = 2
                )
            }

            else -> when (viewType) {
                ElephormHelper.ViewType.CATEGORY -> ElephormHelper.ElephormViewConfig(
                    orientation = ElephormHelper.OrientationViewType.VERTICAL,
                    itemViewType = ElephormHelper.ItemViewType.LIST,
                    spanCount = 1
                )

                ElephormHelper.ViewType.SUB_CATEGORY -> ElephormHelper.ElephormViewConfig(
                    orientation = ElephormHelper.OrientationViewType.VERTICAL,
                    itemViewType = ElephormHelper.ItemViewType.LIST,
                    spanCount = 1
                )

                ElephormHelper.ViewType.COURSES -> ElephormHelper.ElephormViewConfig(
                    orientation = ElephormHelper.OrientationViewType.VERTICAL,
                    itemViewType = ElephormHelper.ItemViewType.CARD,
                    spanCount = 1
                )
            }
        }
    }

    /**
     * Widths are MATCH_PARENT, so LinearLayout splits the negative leftover space by weight, and a
     * higher weight makes a column narrower. On a tablet, SMALL (2) and LARGE (1) get about one
     * third and two thirds of the width. On a phone, 1.5 and 1 give about 40% and 60%.
     */
    override fun onContainerChanged(viewGroup: ViewGroup, sizeViewType: ElephormHelper.SizeViewType) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        when (sizeViewType) {
            // GONE removes the column from layout so it takes no width; its existing layout params
            // are left as they were.
            ElephormHelper.SizeViewType.HIDDEN -> {
                viewGroup.visibility = View.GONE
            }

            ElephormHelper.SizeViewType.SMALL -> {
                if (mIsTablet) {
                    params.weight = 2f
                } else {
                    params.weight = 1.5f
                }
                viewGroup.visibility = View.VISIBLE
                viewGroup.layoutParams = params
            }

            ElephormHelper.SizeViewType.LARGE -> {
                if (mIsTablet) {
                    params.weight = 1f
                } else {
                    params.weight = 1f
                }
                viewGroup.visibility = View.VISIBLE
                viewGroup.layoutParams = params
            }
        }
    }

    /**
     * The title comes from the newest screen and the subtitle from the one before it, or is empty
     * when only one screen exists. For example, [CATEGORY, SUB_CATEGORY] gives the sub-category
     * title over the category title. An empty list sends nothing. The !! requires every listed
     * view type to have a title entry.
     */
    override fun notifyViewTitleChanged() {
        val viewType = mViewList.lastOrNull() ?: return
        val subViewType = mViewList.getOrNull(mViewList.lastIndex - 1)
        val title = mViewTypeToTitle[viewType]!!
        val subTitle = mViewTypeToTitle[subViewType] ?: ""
        mListener?.onViewTitleChanged(title, subTitle)
    }

    /**
     * The last index is LARGE, the one before it is SMALL, and all earlier ones are HIDDEN. With
     * count 3, index 2 is LARGE, 1 is SMALL and 0 is HIDDEN. With count 1 (or 0), both branches
     * equal 0 and the first match wins, so index 0 is LARGE.
     */
    override fun getSizeViewTypeByIndex(index: Int, count: Int): ElephormHelper.SizeViewType {
        return when (index) {
            (count - 1).coerceAtLeast(0) -> ElephormHelper.SizeViewType.LARGE
            (count - 2).coerceAtLeast(0) -> ElephormHelper.SizeViewType.SMALL
            else -> ElephormHelper.SizeViewType.HIDDEN
        }
    }
}
