/*
 * Stores the application object in a static instance at startup, then asynchronously fetches the
 * Firebase instance token into UserRepo. It also registers ApplicationObserver on the process
 * lifecycle, switches logging on through LogUtil and sets the pull-to-refresh colours once for the
 * whole process.
 */
package com.jalderio.autobetting.ui

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.firebase.iid.FirebaseInstanceId
import com.jalderio.autobetting.helper.ApplicationObserver
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.ui.config.UIConfig
import com.jalderio.autobetting.util.LogUtil
import com.jalderio.autobetting.util.SmartRefreshUtil

class AutoBettingApplication : MultiDexApplication() {


    companion object {
        /**
         * Set at the start of onCreate; reading it before the Application has been created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AutoBettingApplication
    }

    override fun onCreate() {
        super.onCreate()

        instance = this

        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener {
                // A failed or empty token lookup is ignored, and UserRepo.firebase_token is left
                // untouched.
                if (!it.isSuccessful) return@addOnCompleteListener
                if (it.result == null) return@addOnCompleteListener
                LogUtil.d("AutoBettingApplication.FirebaseInstanceId: ${it.result?.token}")
                it.result?.token?.let { token -> UserRepo.firebase_token = token }
            }

        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationObserver.instance)

        LogUtil.setIsCloseLog(false)
        println("基本訊息\n打印log: false\nSoftwareTypeEnum: yimeng")

        initRL()
    }

    private fun initRL() {
        // Passes the shared background colour and text colour used by every refresh header and
        // footer.
        SmartRefreshUtil.init(
            /*背景/固定背景變色*/
            UIConfig.REFRESH_BG_COLOR
                /*文字變色*/, UIConfig.REFRESH_FONT_COLOR)
    }


}
