package com.jalderio.autobetting.model

/**
 * 投注信息列表项
 */
data class BetInfoGroup(
    val type: Int,
    val betInfoData: BetInfoBean? = null
)
