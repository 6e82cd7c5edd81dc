/*
 * Shows the report-connection dialog in a given fragment manager unless one is already attached
 * under its tag.
 */
package com.draledex.lib.ui.reportConnection

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class ReportConnectionFragmentHelper {

    companion object {
        @JvmStatic
        fun show(childFragmentManager: FragmentManager) {
            checkIfNewFragmentIsNeeded(childFragmentManager)?.let {
                it.show(childFragmentManager, ReportConnectionDialogFragment.FRAGMENT_TAG)
            }
        }

        /**
         * Returns null when a DialogFragment is already found under FRAGMENT_TAG, so show adds
         * nothing while one is attached.
         */
        private fun checkIfNewFragmentIsNeeded(childFragmentManager: FragmentManager): ReportConnectionDialogFragment? =
                // Check if there is a fragment running
                if (childFragmentManager.findFragmentByTag(ReportConnectionDialogFragment.FRAGMENT_TAG) as? DialogFragment != null) null else ReportConnectionDialogFragment.newInstance()
    }
}
