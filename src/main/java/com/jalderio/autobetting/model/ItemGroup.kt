package com.jalderio.autobetting.model

/**
 * 历史开奖信息
 */
data class ItemGroup(
    val type: Int,
    val data: Int,
    val images: List<Int>? = null
)
