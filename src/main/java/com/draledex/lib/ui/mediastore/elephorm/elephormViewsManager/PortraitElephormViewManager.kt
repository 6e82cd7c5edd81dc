/*
 * Stacks the drill-down screens on top of each other in portrait, inside a RelativeLayout attached
 * to the parent at construction. Each screen fills the whole container. Only the screen that
 * getSizeViewTypeByIndex marks LARGE, the last one, is visible. It overrides the same
 * BaseElephormViewManager hooks as the landscape manager and reads the same base-class state.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormViewProvider

class PortraitElephormViewManager(context: Context, parentContainer: ViewGroup, elephormViewProvider: ElephormViewProvider) :
    BaseElephormViewManager(context, elephormViewProvider) {
    override val mContainer: ViewGroup

    init {
        mContainer = createElephormContainer(context)
        parentContainer.addView(mContainer)
    }

    private fun createElephormContainer(context: Context): ViewGroup {
        val container = RelativeLayout(context)
        container.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        return container
    }

    /**
     * Every layer fills the container and gets a generated id, so stacked layers can be told apart
     * within the same RelativeLayout.
     */
    override fun CreateViewGroup(): ViewGroup {
        val viewGroup = RelativeLayout(mContext)
        viewGroup.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        viewGroup.visibility = View.VISIBLE
        viewGroup.id = ViewCompat.generateViewId()
        return viewGroup
    }

    /**
     * Categories and sub-categories are always one-column lists. Courses are cards, two per row on
     * a tablet and one on a phone.
     */
    override fun getViewConfig(
        viewType: ElephormHelper.ViewType,
        sizeViewType: ElephormHelper.SizeViewType
    ): ElephormHelper.ElephormViewConfig {
        return when (viewType) {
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
                spanCount = if (mIsTablet) 2 else 1
            )

        }
    }

    /**
     * Non-LARGE layers become INVISIBLE rather than GONE, so they keep their place in the stack
     * while hidden. The visibility is only written when it differs.
     */
    override fun onContainerChanged(viewGroup: ViewGroup, sizeViewType: ElephormHelper.SizeViewType) {
        when (sizeViewType) {
            ElephormHelper.SizeViewType.LARGE -> {
                viewGroup.visibility = View.VISIBLE
            }

            else -> {
                if (viewGroup.visibility != View.INVISIBLE)
                    viewGroup.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Uses the same rule as landscape: the title comes from the last view type, the subtitle from
     * the one before it or is empty. An empty list sends nothing, and a listed type missing from
     * mViewTypeToTitle throws on !!.
     */
    override fun notifyViewTitleChanged() {
        val viewType = mViewList.lastOrNull() ?: return
        val subViewType = mViewList.getOrNull(mViewList.lastIndex - 1)
        val title = mViewTypeToTitle[viewType]!!
        val subTitle = mViewTypeToTitle[subViewType] ?: ""
        mListener?.onViewTitleChanged(title, subTitle)
    }

    /**
     * Only the last index is LARGE. With count 3, index 2 is LARGE while 0 and 1 are HIDDEN. A
     * count of 0 still makes index 0 LARGE.
     */
    override fun getSizeViewTypeByIndex(index: Int, count: Int): ElephormHelper.SizeViewType {
        return when (index) {
            (count - 1).coerceAtLeast(0) -> ElephormHelper.SizeViewType.LARGE
            else -> ElephormHelper.SizeViewType.HIDDEN
        }
    }
}
