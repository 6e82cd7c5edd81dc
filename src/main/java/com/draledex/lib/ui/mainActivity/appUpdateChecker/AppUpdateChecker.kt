/*
 * Reads the installed app's version code and name once, when the object is built, and tells its
 * own listeners when a newer remote version is offered. The init block registers this object as
 * the use case's listener. So isAppUpdateAvailableAsync only starts a fetch, and the answer comes
 * back later through onRemoteAppVersionFetched. A failed fetch is only logged, and listeners hear
 * nothing.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.FetchRemoteAppVersionUseCase
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity.RemoteAppVersion
import com.draledex.module_features_base.observables.BaseObservable

class AppUpdateChecker(context: Context, private val mUseCase: FetchRemoteAppVersionUseCase) : BaseObservable<AppUpdateChecker.Listener>(), FetchRemoteAppVersionUseCase.Listener {

    interface Listener {
        fun onAppUpdateAvailable(newVersionName: String, currentVersionName: String, forceUpdate: Boolean)
    }

    private var mCurrentAppVersionCode: Long = 0L
    private var mCurrentAppVersionName: String = ""

    init {
        mUseCase.registerListener(this)
        mCurrentAppVersionCode = getCurrentAppVersionCode(context)
        mCurrentAppVersionName = getCurrentAppVersionName(context)
    }

    fun isAppUpdateAvailableAsync() {
        mUseCase.fetchRemoteAppVersion()
    }

    override fun onRemoteAppVersionFetched(remoteAppVersion: RemoteAppVersion) {
        // The remote code must be strictly greater than the installed one. An equal code, or
        // doNotify being false, reaches no listener.
        if (remoteAppVersion.doNotify && remoteAppVersion.versionCode > mCurrentAppVersionCode) {
            // Example: installed code 40 with forceUpdateBelowVersionCode 42 gives forceUpdate
            // true. Installed code 42 gives false, because the comparison is strict.
            val forceUpdate = mCurrentAppVersionCode < remoteAppVersion.forceUpdateBelowVersionCode
            for (listener in getListeners()) {
                listener.onAppUpdateAvailable(remoteAppVersion.versionName, mCurrentAppVersionName, forceUpdate)
            }
        }
    }

    override fun onRemoteAppVersionFailed(errorMessage: String) {
        Log.e(TAG, "onRemoteAppVersionFailed() - ErrorMessage: $errorMessage")
    }

    /**
     * If the package lookup fails, the name falls back to "1.0.0".
     */
    private fun getCurrentAppVersionName(context: Context): String {
        val manager = context.packageManager
        return try {
            val info = manager.getPackageInfo(context.packageName, 0)
            info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "1.0.0"
        }
    }

    /**
     * PackageInfoCompat combines the major and minor version codes into one Long. A failed lookup
     * gives 0L, so any remote code above 0 then counts as newer.
     */
    private fun getCurrentAppVersionCode(context: Context): Long {
        val manager = context.packageManager
        return try {
            val info = manager.getPackageInfo(context.packageName, 0)
            PackageInfoCompat.getLongVersionCode(info)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    companion object {
        private const val TAG = "AppUpdateChecker"
    }
}
