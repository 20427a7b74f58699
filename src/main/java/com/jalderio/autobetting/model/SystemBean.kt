/*
 * Bundles the Android version and its URL, a host URL, help text and one user option; every
 * top-level field may be null.
 */
package com.jalderio.autobetting.model

/**
 * 系统设定
 */
data class SystemBean(
    val appSetting: AppSetting?,
    val hostUrl: String?,
    val helpInfo: String?,
    val userSetting: UserSetting?
) {
    data class AppSetting(
        val androidVersion: String?,
        val androidUrl: String?
    )

    data class UserSetting(
        val frontEndUserBetAmountRevised: Boolean
    )
}
