/*
 * Fetches one page of game results for the current program's game code inside viewModelScope,
 * wraps each result as a HistoriscalGroup of type NONE, and posts the page to itemData. It also
 * stores the page number and page count from the response, which the fragment reads before it asks
 * for a next page.
 */
package com.jalderio.autobetting.ui.win_plan.historiscal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalderio.autobetting.model.HistoriscalGroup
import com.jalderio.autobetting.model.constant.Constant
import com.jalderio.autobetting.model.requestBodyBean.GameCodePageBean
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.service.RetrofitService
import com.jalderio.autobetting.ui.base.BaseViewModel
import kotlinx.coroutines.launch

class HistoriscalViewModel : BaseViewModel() {

    /**
     * Paging state of the last non-empty page. The fragment treats number as zero-based, so number
     * 0 with totalPages 3 makes it request pageIndex 2.
     */
    var totalPages: Int? = null
    var number: Int? = null

    val itemData: MutableLiveData<List<HistoriscalGroup>> = MutableLiveData()

    fun getHistoriscal(pageIndex: Int?) {
        viewModelScope.launch {
            // A null pageIndex keeps the request on page 1.
            val bean : GameCodePageBean = GameCodePageBean(1, (UserRepo.currentProgram.value?.gameCode ?: ""))
            pageIndex?.let {
                bean.pageIndex = it
            }
            // A null service or a response without data yields no emission at all.
            val response = RetrofitService.serveService?.gameResult(bean)
            val list = mutableListOf<HistoriscalGroup>()
            response?.data
                ?.let {
                    val content = it.content
                    // An empty page posts nothing and leaves number and totalPages as they were.
                    if (content.isNullOrEmpty()) {
                        return@launch
                    }
                    content.forEach { bean ->
                        list += HistoriscalGroup(
                                type = Constant.NONE,
                                data = bean
                        )
                    }
                    itemData.postValue(list)
                    number = it.number
                    totalPages = it.totalPages
                }
        }
    }

}
