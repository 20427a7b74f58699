/*
 * Pairs gameCode with year, kept as a String, so no numeric check happens.
 */
package com.jalderio.autobetting.model.requestBodyBean

data class GameYearBean(
    val gameCode: String,
    val year: String,
)
