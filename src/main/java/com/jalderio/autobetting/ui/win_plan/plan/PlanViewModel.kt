/*
 * Loads the plan through RetrofitService and sets its cycle status, publishing the results as
 * LiveData that the fragment observes. getPlanInfo fills buttonInfo and itemList and records id,
 * and setCycleStatus needs that id to send its request. Both run in viewModelScope and use
 * postValue, so results reach observers on the main thread.
 */
package com.jalderio.autobetting.ui.win_plan.plan

import androidx.lifecycle.MutableLiveData

import com.jalderio.autobetting.model.BetInfoGroup
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.model.UserProgramInfoBean
import com.jalderio.autobetting.model.requestBodyBean.GameCodeBean
import com.jalderio.autobetting.model.requestBodyBean.IdEnableBean
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.base.BaseViewModel

import kotlinx.coroutines.launch

class PlanViewModel : BaseViewModel() {

    val itemList = MutableLiveData<MutableList<BetInfoGroup>>()
    val buttonInfo = MutableLiveData<UserProgramInfoBean>()

    /**
     * Null until a load returns a day setting.
     */
    var  id:Int? = null
    val mSwitch = MutableLiveData<Boolean>()
    fun getPlanInfo() {
        viewModelScope.launch {
            // Sends an empty game code when no current program is set.
            val mBody = GameCodeBean(UserRepo.currentProgram.value?.gameCode ?: "")
            RetrofitService.serveService?.userProgramInfo(mBody)?.let { respond ->
                if (respond.code == 200) {
                    buttonInfo.postValue(respond.data)
                    val list = mutableListOf<BetInfoGroup>()
                    list.add(BetInfoGroup(Constant.HEAD))
                    respond.data?.betInfo!!.forEach {
                        list.add(BetInfoGroup(Constant.NONE, it))
                    }
                    itemList.postValue(list)
                    id = respond.data.programDaySetting?.id
                }
            }
        }

    }

    fun setCycleStatus(enable:Boolean){
        viewModelScope.launch {
            println("更新使用者方案開啟設定 -> id:$id enable:$enable")
            // Without a plan id the switch is reverted
            if(id == null){
                mSwitch.postValue(!enable)
                return@launch
            }
            val mBody = IdEnableBean(id.toString(),enable)
            val respond = RetrofitService.serveService(true)?.userProgramUpData(mBody)
            // A null response also counts as failure, so the opposite value is posted and the
            // fragment reverts the switch.
            mSwitch.postValue(if (respond?.code == 200) enable else !enable)
            // Posts the server message, which is null when there was no response.
            showToast.postValue(respond?.message)
        }

    }

}
