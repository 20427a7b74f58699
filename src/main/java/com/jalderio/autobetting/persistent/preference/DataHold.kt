/*
 * Holds app-wide signals shared across screens; isRefresh carries only Unit, so observers react to
 * the posting itself.
 */
package com.jalderio.autobetting.persistent.preference

import androidx.lifecycle.MutableLiveData
import com.jalderio.autobetting.model.SingleLiveEvent

class DataHold {
    companion object {

        val isRefresh: MutableLiveData<Unit> = MutableLiveData()

        val isUpApk = SingleLiveEvent<Boolean>()
    }
}
