package com.jalderio.autobetting.model

/**
 * 修改页面数据信息
 */
data class ModifyBean(
    val id: Int,
    val gameCode: String,
    val name: String,
    var betAmount: Double,
    val betPeriod: Int,
    val thresholdProfit: List<Int>,
    val thresholdAmount: List<Double>
)
