package com.draledex.module_presentation_base.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Requests a set of runtime permissions for an Activity or a Fragment. The host must forward its
 * onRequestPermissionsResult here.
 */
class PermissionHelper private constructor(
    private val mActivity: Activity?,
    private val mFragment: Fragment?,
    private val mPermissions: Array<String>,
    private val mRequestCode: Int
) {
    private var mCallback: PermissionCallback? = null

    @JvmOverloads
    constructor(activity: Activity, permissions: Array<String>, requestCode: Int = DEFAULT_REQUEST_CODE) :
            this(activity, null, permissions, requestCode)

    @JvmOverloads
    constructor(fragment: Fragment, permissions: Array<String>, requestCode: Int = DEFAULT_REQUEST_CODE) :
            this(null, fragment, permissions, requestCode)

    private fun getContext(): Context = mActivity ?: mFragment!!.requireContext()

    fun hasPermission(): Boolean = mPermissions.all {
        ContextCompat.checkSelfPermission(getContext(), it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Calls back at once when every permission is already granted, otherwise asks the system.
     */
    fun request(callback: PermissionCallback) {
        mCallback = callback
        if (hasPermission()) {
            callback.onPermissionGranted()
            return
        }
        if (mActivity != null) {
            ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode)
        } else {
            @Suppress("DEPRECATION")
            mFragment!!.requestPermissions(mPermissions, mRequestCode)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A request cancelled before the user answered comes back with no results: no answer.
        if (requestCode != mRequestCode || grantResults.isEmpty()) return
        val callback = mCallback ?: return

        val granted = ArrayList<String>()
        var deniedBySystem = false
        for (i in permissions.indices) {
            if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i])
            } else if (!shouldShowRationale(permissions[i])) {
                // Denied with "don't ask again": only the app settings can grant it now.
                deniedBySystem = true
            }
        }

        when {
            permissions.isNotEmpty() && granted.size == permissions.size -> callback.onPermissionGranted()
            deniedBySystem -> callback.onPermissionDeniedBySystem()
            granted.isNotEmpty() -> callback.onIndividualPermissionGranted(granted.toTypedArray())
            else -> callback.onPermissionDenied()
        }
    }

    /**
     * Opens the system settings screen of this app, where the user can grant the permissions.
     */
    fun openAppDetailsActivity() {
        val context = getContext()
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", context.packageName, null))
        if (mActivity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun shouldShowRationale(permission: String): Boolean =
        if (mActivity != null) {
            ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)
        } else {
            mFragment!!.shouldShowRequestPermissionRationale(permission)
        }

    interface PermissionCallback {
        fun onPermissionGranted()
        fun onIndividualPermissionGranted(grantedPermission: Array<String>)
        fun onPermissionDenied()
        fun onPermissionDeniedBySystem()
    }

    companion object {
        private const val DEFAULT_REQUEST_CODE = 110
    }
}
