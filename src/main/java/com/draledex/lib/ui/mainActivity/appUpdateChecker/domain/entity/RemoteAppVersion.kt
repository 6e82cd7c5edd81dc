/*
 * Immutable value that RemoteAppVersionRepository listeners receive after a successful fetch.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.entity

data class RemoteAppVersion(
    val versionName: String,
    val versionCode: Long,
    val doNotify: Boolean,
    val forceUpdateBelowVersionCode: Int
)
