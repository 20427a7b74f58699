package com.jalderio.autobetting.model

/**
 * Every server answer: a business code (200 on success), a message and the data.
 */
data class ResponseBody<T>(
    val code: Int,
    val message: String?,
    val data: T?
)
