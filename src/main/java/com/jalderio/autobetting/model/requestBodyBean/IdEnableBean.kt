/*
 * Pairs a String id, unlike IdBetAmountBean's Int id, with an enable flag.
 */
package com.jalderio.autobetting.model.requestBodyBean

data class IdEnableBean(
    val id: String,
    val enable: Boolean,
)
