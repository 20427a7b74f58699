/*
 * Drives the sign-in screen: getSystem compares the server's Android version with the installed
 * one and either flags an update or goes on to autoSign, which replays stored credentials through
 * login. A successful login stores the token and then calls getUserInfo. The outcome of that chain
 * is reported to the screen through isCheck.
 */
package com.jalderio.autobetting.ui.sign

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalderio.autobetting.model.ErrorResponse
import com.jalderio.autobetting.model.LoginNetBean
import com.jalderio.autobetting.model.ProgramBean
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.persistent.UserPreference
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.base.BaseViewModel
import com.jalderio.autobetting.util.SystemUtil
import kotlinx.coroutines.launch

class SignViewModel : BaseViewModel() {

    val isRememberPass = MutableLiveData<Boolean>()

    /**
     * Carries the result of login and getUserInfo. Observers get null when no response came back,
     * and a success from getUserInfo is also posted here with the server's own code.
     */
    val isCheck = MutableLiveData<ErrorResponse>()


    fun getSystem(isCheckLogin: Boolean = false) {
        viewModelScope.launch {
            val versions = UserRepo.upSystemData(true)
            val localVersion = SystemUtil.getVersionName(AutoBettingApplication.instance)
            // If the server sends no Android version, the let block is skipped and autoSign runs
            // even when isCheckLogin is false. When the versions differ, no login is attempted at
            // all.
            versions?.data?.appSetting?.androidVersion?.let {
                if (localVersion != it) {
                    DataHold.isUpApk.postValue(true)
                } else {
                    if (isCheckLogin) {
                        autoSign()
                    }
                    DataHold.isUpApk.postValue(false)
                }
            } ?: autoSign()
        }
    }


    fun autoSign() {
        if (UserRepo.isKeepLogged) {
            val name = UserRepo.account
            val pass = UserRepo.password
            // A kept-login flag with an empty account or password is cleared, so later calls skip
            // the attempt.
            if (name.isNotEmpty() && pass.isNotEmpty()) {
                login(name, pass)
            } else {
                UserRepo.isKeepLogged = false
            }
        }
    }

    fun login(account: String, password: String) {
        viewModelScope.launch {
            val bean = LoginNetBean(account, password, UserRepo.firebase_token, Constant.SoftwareTypeEnum)
            val response = RetrofitService.serveService(true)?.login(bean)
            // Only code 200 counts as success, and isKeepLogged is set before data is checked, so
            // it stays true even when no token arrives.
            if (response != null && response.code == 200) {
                UserRepo.isKeepLogged = true
                val data = response.data
                if (data != null) {
                    UserRepo.token = data
                    // getUserInfo is started only after the token has been saved.
                    getUserInfo()
                } else {
                    isCheck.postValue(ErrorResponse(400, "No token."))
                }
            } else {
                isCheck.postValue(response?.run { ErrorResponse(this.code, message ?: "Sign Error.\nnot Message") })
            }
        }
    }

    fun getUserInfo() {
        viewModelScope.launch {
            val response = RetrofitService.serveService(true)?.userInfo()
            val userInfo = response?.data
            if (response != null && userInfo != null) {
                UserPreference.saveOwnProfile(userInfo)
                // The first program in the list becomes current. An empty or null list posts a
                // fixed fallback program instead.
                if (!userInfo.programList.isNullOrEmpty()) {
                    UserRepo.currentProgram.postValue(userInfo.programList[0])
                } else {
                    UserRepo.currentProgram.postValue(ProgramBean("", "空白"))
                }
                isCheck.postValue(ErrorResponse(response.code, response.message ?: ""))
            } else {
                isCheck.postValue(response?.run { ErrorResponse(code, message ?: "") })
            }
        }
    }
}
