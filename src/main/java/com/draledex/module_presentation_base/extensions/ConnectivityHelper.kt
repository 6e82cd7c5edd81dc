package com.draledex.module_presentation_base.extensions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

object ConnectivityHelper {

    @JvmStatic
    fun isConnectedToNetwork(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isNotConnectedToNetwork(context: Context): Boolean = !isConnectedToNetwork(context)
}

fun Context.isConnectedToNetwork(): Boolean = ConnectivityHelper.isConnectedToNetwork(this)

/**
 * Registers, on this context, a receiver of connectivity changes. The caller unregisters it with
 * unregisterReceiver on the same context.
 * @param checkOnRegister when false, the sticky broadcast delivered at registration is ignored
 */
@Suppress("DEPRECATION")
fun Context.registerNetworkChangeReceiver(
    onNetworkConnected: () -> Unit,
    onNetworkDisconnected: () -> Unit = {},
    checkOnRegister: Boolean = true
): BroadcastReceiver {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isInitialStickyBroadcast && !checkOnRegister) return
            if (context.isConnectedToNetwork()) onNetworkConnected() else onNetworkDisconnected()
        }
    }
    registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    return receiver
}
