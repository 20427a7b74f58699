/*
 * Declares the backend endpoints as Retrofit suspend functions. Each is a POST whose typed bean
 * goes out as a JSON body and whose reply is decoded into the shared ResponseBody wrapper with a
 * payload type per call. RetrofitService builds the implementations, so every call passes through
 * its interceptors for the token, the session cookie, logging and error posting.
 */
package com.jalderio.autobetting.service

import com.jalderio.autobetting.model.HistoriscalPageBean
import com.jalderio.autobetting.model.LoginNetBean
import com.jalderio.autobetting.model.LotterInfoBean
import com.jalderio.autobetting.model.ModifyBean
import com.jalderio.autobetting.model.ResponseBody
import com.jalderio.autobetting.model.SystemBean
import com.jalderio.autobetting.model.UserInfo
import com.jalderio.autobetting.model.UserProgramInfoBean
import com.jalderio.autobetting.model.requestBodyBean.GameCodeBean
import com.jalderio.autobetting.model.requestBodyBean.GameCodePageBean
import com.jalderio.autobetting.model.requestBodyBean.GameCodePageSizePageBean
import com.jalderio.autobetting.model.requestBodyBean.IdBetAmountBean
import com.jalderio.autobetting.model.requestBodyBean.IdEnableBean
import com.jalderio.autobetting.model.requestBodyBean.SystemConfigBean
import retrofit2.http.Body
import retrofit2.http.POST

interface ServeService {
    /**
     * 登入
     */
    @POST("frontend/login")
    suspend fun login(@Body bean : LoginNetBean): ResponseBody<String>

    /**
     * 系統可用性查看
     */
    @POST("frontend/system-config/get")
    suspend fun getSystem(@Body user : SystemConfigBean): ResponseBody<SystemBean>

    /**
     * 獲取投注方案
     */
    @POST("frontend/user-program/get")
    suspend fun userProgram(@Body user : GameCodeBean): ResponseBody<List<ModifyBean>>

    /**
     * 修改投注方案
     */
    @POST("frontend/user-program/day-setting/update")
    suspend fun userProgramUpData(@Body user : IdEnableBean): ResponseBody<Any>

    /**
     * Takes the same GameCodeBean body as userProgram, but its reply carries a single
     * UserProgramInfoBean instead of a list.
     */
    @POST("frontend/user-program/bet-info/get")
    suspend fun userProgramInfo(@Body user : GameCodeBean): ResponseBody<UserProgramInfoBean>

    @POST("frontend/game-result/get")
    suspend fun gameResult(@Body user : GameCodePageBean): ResponseBody<HistoriscalPageBean>

    /**
     * Shares its path with gameResult; only the request bean and the payload type read from the
     * reply differ.
     */
    @POST("frontend/game-result/get")
    suspend fun getLatestGame(@Body user : GameCodePageSizePageBean): ResponseBody<LotterInfoBean>

    /**
     * Sends no body; the user is identified only by the headers the interceptors add.
     */
    @POST("frontend/user-info/get")
    suspend fun userInfo(): ResponseBody<UserInfo>

    /**
     * 修改投注方案
     */
    @POST("frontend/user-program/update")
    suspend fun upUserProgram(@Body user : IdBetAmountBean): ResponseBody<Any>

    /**
     * Sends no body; the session step then stores whatever the reply's Set-Cookie gives, or clears
     * it on code 403 or 500.
     */
    @POST("frontend/logout")
    suspend fun logout(): ResponseBody<Any>
}
