/*
 * Checks connectivity through the application instance's ConnectivityManager, so callers pass no
 * Context.
 */
package com.jalderio.autobetting.util

import android.content.Context
import android.net.ConnectivityManager
import com.jalderio.autobetting.ui.AutoBettingApplication

object NetWorkUtil {
    /**
     * True while the device has a connected network.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = AutoBettingApplication.instance
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which is not equal to true, so the answer is false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
