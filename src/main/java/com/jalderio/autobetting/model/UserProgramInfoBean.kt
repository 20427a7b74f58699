/*
 * Carries a program's bet rows, latest bet issue number, winnings and an optional day setting
 * holding the auto-betting flag.
 */
package com.jalderio.autobetting.model

/**
 * 用户方案投注信息
 */
data class UserProgramInfoBean(
    val betInfo: List<BetInfoBean>,
    val programDaySetting: ProgramDaySetting?,
    val latestUserBetIssueNo: String?,
    val winningAmount: Double
) {
    data class ProgramDaySetting(
        val id: Int,
        val autoBetting: Boolean
    )
}
