/*
 * Backs the win-plan screen by fetching the latest draw, the user profile and the profit/loss
 * figures for the game code of UserRepo's current program, and posting each result to LiveData the
 * UI observes. Network calls run in viewModelScope coroutines, and only responses with code 200 or
 * non-null data are published. A fixed-rate timer repeatedly refreshes the draw and profit/loss
 * figures; mFixedRateTimer holds it so arrangeTimer can restart it and stopTimer and onCleared can
 * cancel it. Logout clears the stored credentials whatever the server answers.
 */
package com.jalderio.autobetting.ui.win_plan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalderio.autobetting.model.LotterInfoBean
import com.jalderio.autobetting.model.UserInfo
import com.jalderio.autobetting.model.UserProgramInfoBean
import com.jalderio.autobetting.model.requestBodyBean.GameCodeBean
import com.jalderio.autobetting.model.requestBodyBean.GameCodePageSizePageBean
import com.jalderio.autobetting.persistent.UserPreference
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.AutoBettingApplication
import com.jalderio.autobetting.ui.base.BaseViewModel
import com.jalderio.autobetting.ui.config.UIConfig
import com.jalderio.autobetting.util.SystemUtil
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlinx.coroutines.launch

class WinPlanViewModel : BaseViewModel() {
    val lotterInfoData = MutableLiveData<LotterInfoBean?>()
    val userInfo = MutableLiveData<UserInfo>()
    val winningAmount = MutableLiveData<UserProgramInfoBean>()
    /**
     * Holds the timer created by the latest startTimer; a cancelled Timer cannot be rescheduled,
     * so each restart builds a new one.
     */
    var mFixedRateTimer : Timer?=null
    /**
     * One-shot signal, posted only after the token and keep-logged flag are cleared.
     */
    val logout= MutableLiveData<Unit?>()

    fun getLotteryInfo() {
        viewModelScope.launch {
            val winPlanBean = GameCodePageSizePageBean(
                gameCode = UserRepo.currentProgram.value?.gameCode ?: "",
                pageSize = -1
            )
            // A null service or a failed response posts nothing, so observers keep the previous
            // draw.
            val lotterInfoBean = RetrofitService.serveService?.getLatestGame(winPlanBean)
            lotterInfoBean?.apply {
                if (code == 200) {
                    lotterInfoData.postValue(data)
                }
            }
        }
    }

     /**
      * With isCache true, only the stored profile is posted: no version check and no request.
      */
     fun getInfo(isCache:Boolean) {
         viewModelScope.launch {
             if(isCache){
                 val profile = UserPreference.getOwnProfile()
                 userInfo.postValue(profile)
                 return@launch
             }
            // Missing system data counts as "no update available"
            UserRepo.upSystemData().let {
                // The also-block runs before the comparison; a null androidVersion posts false and
                // skips the comparison, and the profile fetch below still runs.
                if((SystemUtil.getVersionName(AutoBettingApplication.instance))!=it?.data?.appSetting?.androidVersion.also { ver->
                    if (ver==null) {
                        DataHold.isUpApk.postValue(false)
                        return@let
                    } } )  {DataHold.isUpApk.postValue(true) }else{
                        DataHold.isUpApk.postValue(false)
                    }
            }
            // The fresh profile is cached so a later getInfo(true) can serve it without a request.
            RetrofitService.serveService?.userInfo()?.also {
                // A response without data neither overwrites the cache nor posts.
                it.data?.apply {
                    UserPreference.saveOwnProfile(this)
                    userInfo.postValue(this)
                }
            }
         }
    }


    //盈亏
    fun getProfitLoss() {
        viewModelScope.launch {
            val body = GameCodeBean(
                gameCode = UserRepo.currentProgram.value?.gameCode ?: ""
            )
            val userProgramInfoBean = RetrofitService.serveService(true)?.userProgramInfo(body)
            userProgramInfoBean?.apply {
                if (code == 200) {
                    winningAmount.postValue(data)
                    // Mirrors the figures into UserRepo so other observers of commonProgramInfo
                    // see the same values.
                    UserRepo.commonProgramInfo.postValue(data)
                }
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            val logoutBean = RetrofitService.serveService?.logout()
            // A null or non-200 response only shows its message; the local logout below still
            // runs.
            if (logoutBean?.code != 200) {
                showToast.postValue(logoutBean?.message)
            }
            UserRepo.token=""
            UserRepo.isKeepLogged=false
            logout.postValue(Unit)
        }
    }


    /**
     *  定時任務
     */

     fun startTimer() {
         // The timer is assigned inside a coroutine, so mFixedRateTimer is set slightly after this
         // call returns.
         viewModelScope.launch {
             // Runs on a non-daemon timer thread, first after 5 s and then every RATE_TIMES ms (3
             // minutes); each tick launches the two refreshes on viewModelScope.
             mFixedRateTimer = fixedRateTimer("", false, initialDelay = 5000L, period = UIConfig.RATE_TIMES) {
                 println("定時任務 -> 刷新")
                 getLotteryInfo()
                 getProfitLoss()
             }
         }
     }

    /**
     *  每3分鐘⌷刷新一次
     *  重置定期任务
     */
     fun arrangeTimer() {
        println("定時任務 -> arrangeTimer")
        // Cancelling first keeps a single timer alive; otherwise each call would add another
        // timer, and the refreshes would repeat.
        mFixedRateTimer?.cancel()
        startTimer()
    }

    /**
     * 暫停定時任務
     */
     fun stopTimer() {
        // Leaves the reference in place; calling startTimer or arrangeTimer is the only way to
        // resume.
        mFixedRateTimer?.cancel()
    }


    override fun onCleared() {
        super.onCleared()
        // The timer thread is non-daemon and keeps firing until cancelled, so it is stopped
        // together with the ViewModel.
        stopTimer()
    }

}
