/*
 * Collects the app's version and the device's build and screen details once, when the object is
 * built from a Context, and renders them as labelled text. Every property is filled by its
 * initializer, from the package manager, the Build constants or the window manager, and is never
 * changed afterwards. The two formatting methods join the same fields in the same order with a
 * separator the caller picks, so they can be called any number of times in any order. They differ
 * only in how the labels are padded.
 */
package com.draledex.lib.ui.doorbell.logsExtractor

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import androidx.core.content.pm.PackageInfoCompat

class DeviceInfoForSupport(context: Context) {

    /**
     * Falls back to "1.0.0" when the package lookup fails.
     */
    val appVersion: String = getCurrentAppVersionName(context)
    /**
     * Falls back to 0 when the package lookup fails.
     */
    val appCodeVersion: Long = getCurrentAppVersionCode(context)
    val appName: String = "studi"
    val buildType: String = "release"
    val osVersion: String = Build.VERSION.RELEASE
    val apiLevel: Int = Build.VERSION.SDK_INT
    val osName: String = getOSName()
    val device: String = Build.DEVICE
    val model: String = Build.MODEL
    /**
     * Pixel size of the default display, rendered as width x height.
     */
    val resolution: String = getResolution(context)
    val protect: String = Build.PRODUCT
    val brand: String = Build.BRAND
    val manufacturer: String = Build.MANUFACTURER
    val cpu_abi: String = Build.CPU_ABI
    val cpu_abi2: String = Build.CPU_ABI2
    val hardware: String = Build.HARDWARE

    @Suppress("DEPRECATION")
    private fun getResolution(context: Context): String {
        val defaultDisplay =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val screen = Point()

        // If there is no default display, the Point keeps its initial 0,0 and the result is "0x0".
        defaultDisplay?.getSize(screen)
        // For example, a 1080 by 1920 screen gives "1080x1920".
        return "${screen.x.toString()}x${screen.y.toString()}"
    }

    // Known API levels get a release name; newer ones keep the VERSION_CODES field name
    private fun getOSName(): String {
        val androidClass = Build.VERSION_CODES::class.java
        // The fallback name is the field found at position SDK_INT in this reflected array. It is
        // computed on every call but only kept when the when below has no case for the level.
        val buildVersionList = androidClass.fields
        var androidVersion =
            buildVersionList[Build.VERSION.SDK_INT].name

        // For example, level 28 gives "PIE" and level 29 gives "Android 10".
        androidVersion = when (Build.VERSION.SDK_INT) {
            1 -> "ANDROID BASE"
            2 -> "ANDROID BASE 1.1"
            3 -> "CUPCAKE"
            4 -> "DONUT"
            5 -> "ECLAIR"
            6 -> "ECLAIR_0_1"
            7 -> "ECLAIR_MR1"
            8 -> "FROYO"
            9 -> "GINGERBREAD"
            10 -> "GINGERBREAD_MR1"
            11 -> "HONEYCOMB"
            12 -> "HONEYCOMB_MR1"
            13 -> "HONEYCOMB_MR2"
            14 -> "ICE_CREAM_SANDWICH"
            15 -> "ICE_CREAM_SANDWICH_MR1"
            16 -> "JELLY_BEAN"
            17 -> "JELLY_BEAN_MR1"
            18 -> "JELLY_BEAN_MR2"
            19 -> "KITKAT"
            20 -> "KITKAT_WATCH"
            21 -> "LOLLIPOP"
            22 -> "LOLLIPOP_MR1"
            23 -> "MARSHMALLOW"
            24 -> "NOUGAT"
            25 -> "NOUGAT_MR1"
            26 -> "OREO"
            27 -> "OREO_MR1"
            28 -> "PIE"
            29 -> "Android 10"
            else -> androidVersion
        }

        return androidVersion
    }

    private fun getCurrentAppVersionName(context: Context): String {
        val pm = context.packageManager
        var appVersion = "1.0.0"
        try {
            val info = pm.getPackageInfo(context.packageName, 0)
            appVersion = info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appVersion
    }

    private fun getCurrentAppVersionCode(context: Context): Long {
        val pm = context.packageManager
        var appVersionCode: Long = 0
        try {
            val info = pm.getPackageInfo(context.packageName, 0)
            @Suppress("DEPRECATION")
            appVersionCode = PackageInfoCompat.getLongVersionCode(info)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appVersionCode
    }

    fun getInfoFormattedLog(separator: String): String {
        // The app block and the device block are split by an extra separator, which gives an empty
        // line when the separator is "\n". Each entry ends with the separator.
        val data = "App Name         : " + this.appName + separator +
            "App Build type   : " + this.buildType + separator +
            "App version      : " + this.appVersion + separator +
            "App Code Version : " + this.appCodeVersion + separator +
            separator +
            "OS version       : " + this.osVersion + separator +
            "API level        : " + this.apiLevel + separator +
            "OS Name          : " + this.osName + separator +
            "DEVICE           : " + this.device + separator +
            "MODEL            : " + this.model + separator +
            "PRODUCT          : " + this.protect + separator +
            "BRAND            : " + this.brand + separator +
            "MANUFACT         : " + this.manufacturer + separator +
            "CPU_ABI          : " + this.cpu_abi + separator +
            "CPU_ABI2         : " + this.cpu_abi2 + separator +
            "HARDWARE         : " + this.hardware + separator +
            "RESOLUTION       : " + this.resolution + separator

        // The block is wrapped in one more separator at each end. With "\n" the result starts with
        // an empty line and ends with "RESOLUTION ... \n\n".
        return separator + data + separator
    }

    /**
     * Same fields in the same order as getInfoFormattedLog, with different label padding and the
     * same wrapping.
     */
    fun getInfoFormattedEmail(separator: String): String {
        val data = "App Name        : " + this.appName + separator +
            "App Build type : " + this.buildType + separator +
            "App version     : " + this.appVersion + separator +
            "App Code Version : " + this.appCodeVersion + separator +
            separator +
            "OS version      : " + this.osVersion + separator +
            "API level          : " + this.apiLevel + separator +
            "OS Name        : " + this.osName + separator +
            "DEVICE            : " + this.device + separator +
            "MODEL            : " + this.model + separator +
            "PRODUCT       : " + this.protect + separator +
            "BRAND            : " + this.brand + separator +
            "MANUFACT    : " + this.manufacturer + separator +
            "CPU_ABI         : " + this.cpu_abi + separator +
            "CPU_ABI2       : " + this.cpu_abi2 + separator +
            "HARDWARE    : " + this.hardware + separator +
            "RESOLUTION : " + this.resolution + separator

        return "$separator$data$separator"
    }
}
