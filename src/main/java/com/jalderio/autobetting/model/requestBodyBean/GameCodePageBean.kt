/*
 * Pairs gameCode with a mutable pageIndex; changing pageIndex changes equals and hashCode.
 */
package com.jalderio.autobetting.model.requestBodyBean

data class GameCodePageBean(
    var pageIndex: Int,
    val gameCode: String,
)
