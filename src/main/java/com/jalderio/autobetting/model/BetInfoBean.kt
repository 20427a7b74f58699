package com.jalderio.autobetting.model

/**
 * 投注信息
 */
data class BetInfoBean(
    val playTypeName: String?,
    val programName: String?,
    val period: String?,
    val amount: Double,
    val totalAmount: Double,
    val betStatus: String?
)
