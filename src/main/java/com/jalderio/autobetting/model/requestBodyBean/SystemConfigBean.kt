/*
 * Wraps one softwareType String, the same type as Constant.SoftwareTypeEnum.
 */
package com.jalderio.autobetting.model.requestBodyBean

data class SystemConfigBean(
    val softwareType: String,
)
