/*
 * Base view model that gives subclasses a coroutine scope on the IO dispatcher and shared loading,
 * error and toast signals. The loading, refresh and error values come from RetrofitService and
 * DataHold, while showToast belongs to each instance. An uncaught coroutine failure clears the
 * loading flag, and timeouts and unresolved hosts also post an ErrorResponse. Clearing the view
 * model cancels the job and every coroutine in the scope.
 */
package com.jalderio.autobetting.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalderio.autobetting.model.ErrorResponse
import com.jalderio.autobetting.model.SingleLiveEvent
import com.jalderio.autobetting.persistent.preference.DataHold
import com.jalderio.autobetting.service.RetrofitService
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class BaseViewModel : ViewModel() {

    val tag: String = this::class.java.name

    val showToast = SingleLiveEvent<String>()

    val serviceError = RetrofitService.error

    val isLoading = RetrofitService.isLoading

    val isSmartRefresh = RetrofitService.isSmartRefresh

    val isUpApk = DataHold.isUpApk

    public var showAlertDialog:Boolean = true;

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope.
     */
    private val viewModelJob = SupervisorJob()

    private val coroutineExceptionHandler = CoroutineExceptionHandler() { coroutineContext, throwable ->
        println("BaseViewModel -> Caught $throwable with suppressed ${throwable.suppressed.contentToString()}")
        // The handler runs on an IO thread, so it uses postValue rather than setValue; other
        // exception types post no error.
        RetrofitService.isLoading.postValue(false)
        when (throwable) {
            is SocketTimeoutException -> {
                serviceError.postValue(ErrorResponse(0, "", false, RetrofitService.NetWorkStatus.TIMEOUT))
            }
            is UnknownHostException -> {
                serviceError.postValue(ErrorResponse(0, "", false, RetrofitService.NetWorkStatus.CONNECTED_HOST_EEROR))
            }
        }
    }

    val viewModelScope = CoroutineScope(Dispatchers.IO + viewModelJob + coroutineExceptionHandler)

    init {
        // cancel() in onCleared completes the job with a CancellationException, so this prints on
        // each clear.
        viewModelJob.invokeOnCompletion {
            it?.let {
                println("onCompletion" + it.message)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

}
