package com.jalderio.autobetting.model

/**
 * 历史开奖信息
 */
data class HistoriscalBean(
    val gameCode: String,
    val issueNo: String,
    val gameResult: List<String>,
    val openTime: String
)
