/*
 * Pairs an Int id with a Double betAmount; values are stored as given.
 */
package com.jalderio.autobetting.model.requestBodyBean

data class IdBetAmountBean(
    val id: Int,
    val betAmount: Double,
)
