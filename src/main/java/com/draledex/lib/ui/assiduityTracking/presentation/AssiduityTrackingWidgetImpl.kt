/*
 * Places the tracking fragment in a container through the given child FragmentManager and forwards
 * its ready event to the caller's listener.
 */
package com.draledex.lib.ui.assiduityTracking.presentation

import android.view.View
import androidx.fragment.app.FragmentManager

class AssiduityTrackingWidgetImpl(private val childFragmentManager : FragmentManager) :
    AssiduityTrackingWidget {
    override fun initAsync(containerId: Int, listener: AssiduityTrackingWidget.Listener?) {
        // Reuses any fragment already added under the tag, so repeated calls do not stack copies;
        // the later cast fails if that tag holds another fragment type.
        val fragment = childFragmentManager.findFragmentByTag(AssiduityTrackingFragment.FRAGMENT_TAG) ?: AssiduityTrackingFragment.newInstance()

        childFragmentManager.beginTransaction().replace(containerId, fragment,AssiduityTrackingFragment.FRAGMENT_TAG).commit()
        (fragment as AssiduityTrackingFragment).setListener(object : AssiduityTrackingFragment.Listener {
            override fun onAssiduityWidgetReady(view: View, itemsCount: Int) {
                listener?.onAssiduityWidgetReady(view, itemsCount)
            }
        })
    }

}
