package com.jalderio.autobetting.util

import android.content.Context

object SystemUtil {
    /**
     * The versionName of the app's manifest.
     */
    fun getVersionName(context: Context): String {
        // A manifest without versionName gives "" instead of null.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
