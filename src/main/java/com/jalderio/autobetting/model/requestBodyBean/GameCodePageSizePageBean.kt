/*
 * Immutable pairing of gameCode with pageSize; any Int pageSize is accepted unchecked.
 */
package com.jalderio.autobetting.model.requestBodyBean

data class GameCodePageSizePageBean(
    val gameCode: String,
    val pageSize: Int,
)
