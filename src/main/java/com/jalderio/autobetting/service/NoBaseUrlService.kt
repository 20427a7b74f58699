/*
 * Declares Retrofit suspend POST calls for game results. The paths are relative, so the host comes
 * from whichever Retrofit instance creates this service. Bodies are sent as prebuilt RequestBody.
 */
package com.jalderio.autobetting.service

import com.jalderio.autobetting.model.HistoriscalBean
import com.jalderio.autobetting.model.LotterInfoBean
import com.jalderio.autobetting.model.ResponseBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface NoBaseUrlService {

    @POST("game-result/latest-game-result/get")
    suspend fun getLatestGame(@Body requestBody: RequestBody): ResponseBody<LotterInfoBean>

    @POST("game-result/last-50-result/get")
    suspend fun getLast50(@Body requestBody:RequestBody): ResponseBody<List<HistoriscalBean>>
}
