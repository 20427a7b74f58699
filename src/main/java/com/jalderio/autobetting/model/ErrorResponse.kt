package com.jalderio.autobetting.model

import com.jalderio.autobetting.service.RetrofitService

/**
 * An error or a result for the screens. networkProtocol is true for an HTTP status other than 200;
 * netWorkStatus tells why a request with code 0 failed.
 */
data class ErrorResponse(
    val code: Int,
    val message: String,
    val networkProtocol: Boolean = false,
    val netWorkStatus: RetrofitService.NetWorkStatus = RetrofitService.NetWorkStatus.NO_NETWORK
)
