/*
 * Wraps the "User" preferences as typed properties and holds app-wide LiveData for program and
 * system state. Each getter reads its key on every access and gives an empty string or false when
 * the key is absent. Each setter writes with apply(), so later reads see the new value at once
 * while the disk write finishes in the background. upSystemData fetches system configuration
 * through RetrofitService and posts any non-null data to systemMessage for observers.
 */
package com.jalderio.autobetting.persistent

import androidx.lifecycle.MutableLiveData
import com.jalderio.autobetting.model.ProgramBean
import com.jalderio.autobetting.model.ResponseBody
import com.jalderio.autobetting.model.SystemBean
import com.jalderio.autobetting.model.UserProgramInfoBean
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.model.requestBodyBean.SystemConfigBean
import com.jalderio.autobetting.service.RetrofitService

class UserRepo {
    companion object {
        var baseUrl: String = ""

        var firebase_token: String
            get() {
                // getString returns a platform String?, and the elvis operator keeps this property
                // non-null for callers.
                return UserPreference.instance.getString(UserPreference.FIREBASE_TOKEN, "")?:""
            }

            set(value) {
                UserPreference.instance
                    .edit().putString(UserPreference.FIREBASE_TOKEN, value).apply()
            }
        var token: String
            get() {
                return UserPreference.instance.getString(UserPreference.TOKEN_KEY, "")?:""
            }

            set(value) {
                UserPreference.instance
                    .edit().putString(UserPreference.TOKEN_KEY, value).apply()
            }
        var account: String
            get() {
                return UserPreference.instance.getString(UserPreference.ACCOUNT, "")?:""
            }

            set(value) {
                UserPreference.instance
                    .edit().putString(UserPreference.ACCOUNT, value).apply()
            }
        var password: String
            get() {
                return UserPreference.instance.getString(UserPreference.PASSWORD, "") ?: ""
            }

            set(value) {
                UserPreference.instance
                    .edit().putString(UserPreference.PASSWORD, value).apply()
            }
        var isRememberPass: Boolean
            get() {
                return UserPreference.instance.getBoolean(UserPreference.REMEMBERPASS, false)
            }

            set(value) {
                UserPreference.instance
                    .edit().putBoolean(UserPreference.REMEMBERPASS, value).apply()
            }
        var isKeepLogged: Boolean
            get() {
                return UserPreference.instance.getBoolean(UserPreference.KEEPLOGGED, false)
            }

            set(value) {
                UserPreference.instance
                    .edit().putBoolean(UserPreference.KEEPLOGGED, value).apply()
            }

        val currentProgram: MutableLiveData<ProgramBean> = MutableLiveData()

        val systemMessage: MutableLiveData<SystemBean> = MutableLiveData()

        val commonProgramInfo = MutableLiveData<UserProgramInfoBean>()

        /**
         * Returns null when serveService yields no service, and passes isloading straight through
         * to it. postValue is used because this suspend function may resume off the main thread.
         */
        suspend fun upSystemData(isloading:Boolean=false): ResponseBody<SystemBean>? {
            return RetrofitService.serveService(isloading)?.getSystem(SystemConfigBean(Constant.SoftwareTypeEnum))?.also {
                // A response with null data is still returned to the caller, but systemMessage
                // keeps its previous value.
                if (it.data != null) {
                    systemMessage.postValue(it.data)
                }
            }

        }
    }
}
