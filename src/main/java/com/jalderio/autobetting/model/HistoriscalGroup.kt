package com.jalderio.autobetting.model

/**
 * 历史开奖信息
 */
data class HistoriscalGroup(
    val type: Int,
    val data: HistoriscalBean? = null
)
