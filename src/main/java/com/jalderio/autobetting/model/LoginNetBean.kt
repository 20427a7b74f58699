package com.jalderio.autobetting.model

/**
 * 登录信息
 */
data class LoginNetBean(
    val account: String,
    val password: String,
    val authKey: String,
    val pyriteSoftwareType: String
)
