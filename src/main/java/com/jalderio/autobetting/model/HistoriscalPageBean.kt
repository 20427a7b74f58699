package com.jalderio.autobetting.model

/**
 * 历史开奖分页信息
 */
data class HistoriscalPageBean(
    val content: List<HistoriscalBean>,
    val totalPages: Int,
    val number: Int
)
