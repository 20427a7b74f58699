package com.jalderio.autobetting.model

/**
 * 开奖信息
 */
data class LotterInfoBean(
    val gameCode: String,
    val issueNo: String,
    val gameResult: List<String>? = null
)
