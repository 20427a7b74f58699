/*
 * Immutable holder for a single gameCode string; data-class equality compares only that value.
 */
package com.jalderio.autobetting.model.requestBodyBean

data class GameCodeBean(
    val gameCode: String,
)
