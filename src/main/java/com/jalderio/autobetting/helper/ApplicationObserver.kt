/*
 * Logs ON_START as foreground and ON_STOP as background for any lifecycle it is added to, through
 * one shared instance.
 */
package com.jalderio.autobetting.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jalderio.autobetting.util.LogUtil

/**
 * Follows the whole app going to the foreground and the background.
 */
class ApplicationObserver private constructor() : LifecycleEventObserver {

    companion object {
        /**
         * Made on first access and then reused; the private constructor leaves this the only way
         * to get one.
         */
        val instance: ApplicationObserver by lazy { ApplicationObserver() }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Every other lifecycle event falls to else and does nothing.
        when (event) {
            Lifecycle.Event.ON_START -> LogUtil.d("ApplicationObserver: foreground")
            Lifecycle.Event.ON_STOP -> LogUtil.d("ApplicationObserver: background")
            else -> Unit
        }
    }
}
