package com.jalderio.autobetting.model

/**
 * 修改页面数据信息
 */
data class ModifyGroup(
    val type: Int,
    val modifyBean: ModifyBean? = null
)
