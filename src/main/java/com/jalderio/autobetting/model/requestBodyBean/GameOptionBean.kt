/*
 * Holds a gameCode and an Int option, which defaults to 2 when omitted.
 */
package com.jalderio.autobetting.model.requestBodyBean

data class GameOptionBean(
    val gameCode: String,
    val option: Int = 2,
)
