package com.jalderio.autobetting.model

/**
 * 选号数据
 */
data class NumberGroup(var type: Int, var number: Int, var special: String)
