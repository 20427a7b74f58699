/*
 * Loads the betting plans for the current program's game code into itemData and uploads edited bet
 * amounts one request at a time. getUserProgram reads the game code from UserRepo.currentProgram
 * and publishes rows sorted for display, while putUserProgram sends each non-header row and
 * reports progress and errors through the inherited isLoading and showToast.
 */
package com.jalderio.autobetting.ui.win_plan.modify

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.jalderio.autobetting.model.ModifyGroup
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.model.requestBodyBean.GameCodeBean
import com.jalderio.autobetting.model.requestBodyBean.IdBetAmountBean
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.base.BaseViewModel

import kotlinx.coroutines.launch

class ModifyViewModel : BaseViewModel() {

    val itemData = MutableLiveData<List<ModifyGroup>>()

    fun getUserProgram() {
        viewModelScope.launch {
            val userBean = UserRepo.currentProgram.value
            val result =
                RetrofitService.serveService?.userProgram(GameCodeBean(userBean?.gameCode ?: ""))
            // A null result or null data posts nothing, so itemData keeps its previous list. Every
            // row becomes type 0, sorted by ascending id.
            val data = result?.data?.let { modifyBeans ->
                modifyBeans.sortedBy { it.id }.map { itemBean -> ModifyGroup(Constant.NONE, itemBean) }
            }
            data?.let { itemData.postValue(data) }
        }
    }

    fun putUserProgram(data: List<ModifyGroup>) {
        viewModelScope.launch {
            isLoading.postValue(true)
            // Header rows (type 1) carry no program to upload
            (data.filter { it.type != Constant.HEAD }).forEach {
                // Requests run one after another in the same coroutine, so a failure stops the
                // rows after it while rows already sent stay uploaded. A row without a bean is
                // sent with id 0 and amount 0.0.
                val result = RetrofitService.serveService?.upUserProgram(
                    IdBetAmountBean(
                        it.modifyBean?.id ?: 0,
                        it.modifyBean?.betAmount ?: 0.0
                    )
                )
                // A null service or null response also lands here, because null never equals 200,
                // and the toast then carries a null message.
                if (result?.code != 200) {
                    showToast.postValue(result?.message)
                    isLoading.postValue(false)
                    // Returning skips the reset at the end, which is why loading is cleared just
                    // above.
                    return@launch
                }
            }
            isLoading.postValue(false)
        }
    }

}
