package com.jalderio.autobetting.model

/**
 * 用户信息
 */
data class UserInfo(
    val balance: Double,
    val programList: List<ProgramBean>
)
