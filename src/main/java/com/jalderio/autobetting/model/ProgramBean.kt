package com.jalderio.autobetting.model

/**
 * 用户方案
 */
data class ProgramBean(
    val gameCode: String,
    val programName: String
)
