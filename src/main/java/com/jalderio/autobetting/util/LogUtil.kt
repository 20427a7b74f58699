/*
 * Sends debug, info and error messages under one tag to Android's log, unless setIsCloseLog(true)
 * has silenced every level.
 */
package com.jalderio.autobetting.util

import android.util.Log

/**
 * App log, silent once closed with setIsCloseLog(true).
 */
object LogUtil {
    private const val TAG = "AutoBetting"
    private var isCloseLog = false

    fun setIsCloseLog(close: Boolean) {
        isCloseLog = close
    }

    fun d(msg: String) {
        if (!isCloseLog) Log.d(TAG, msg)
    }

    fun i(msg: String) {
        if (!isCloseLog) Log.i(TAG, msg)
    }

    fun e(msg: String) {
        if (!isCloseLog) Log.e(TAG, msg)
    }
}
