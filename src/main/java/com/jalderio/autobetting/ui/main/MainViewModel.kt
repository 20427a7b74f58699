/*
 * Picks a working server for the app. The url list is filled from build settings at construction,
 * and each url is pinged in its own child coroutine. The first url with a nonzero average round
 * trip is stored in UserRepo as the base url. The outcome goes to observers through checSystem as
 * a 200 or 400 response.
 */
package com.jalderio.autobetting.ui.main

import androidx.lifecycle.MutableLiveData
import com.jalderio.autobetting.BuildConfig
import com.jalderio.autobetting.model.ErrorResponse
import com.jalderio.autobetting.persistent.UserRepo
import com.jalderio.autobetting.ui.base.BaseViewModel
import com.jalderio.autobetting.util.PingUtil
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.launch

class MainViewModel : BaseViewModel() {

    val checSystem = MutableLiveData<ErrorResponse>()
    val urlList = ArrayList<String>()

    init {

        urlList.addAll(BuildConfig.URL_ARRAY)
    }

    /**
     * Opens and closes a plain TCP connection, with the timeout in milliseconds. Any IOException,
     * including a failed name lookup or a timeout, yields false.
     */
    fun isHostAvailable(host: String, port: Int, timeout: Int): Boolean {
        return try {
            Socket().use { socket ->
                val inetAddress = InetAddress.getByName(host)
                val socketAddress = InetSocketAddress(inetAddress, port)
                socket.connect(socketAddress, timeout)
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    // Pings every url; the first one that answers becomes the base url.
    fun baseUrlCheckPing() {
        viewModelScope.launch {
            var mainPingUrl = ""
            // Counts finished pings. Failure is posted only when the count reaches the list size
            // and no url was chosen, so an empty list posts nothing.
            var pingEndIndex = 0
            isLoading.postValue(true)
            for (url in urlList) {
                launch {
                    val avgRTT = PingUtil.getAvgRTT(url, 1, 30)

                    // A nonzero average counts as an answer. Later answers find mainPingUrl
                    // already set and only raise the counter.
                    if (mainPingUrl.isEmpty() && avgRTT != 0) {
                        pingEndIndex += 1
                        mainPingUrl = url
                        UserRepo.baseUrl = url
                        checSystem.postValue(ErrorResponse(200, ""))
                    } else {
                        pingEndIndex += 1
                        if (pingEndIndex == urlList.size && mainPingUrl.isEmpty()) {
                            checSystem.postValue(ErrorResponse(400, "連線服務器失敗"))
                        }
                    }
                }
            }
        }

    }

}
