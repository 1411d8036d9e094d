/*
 * The envelope every ApiService call returns: a success flag, the server message and typed data.
 */
package com.seldavik.quotationpro.data.model.remote

data class BaseResponse<T>(
    val success: Boolean = false,
    val message: String? = null,
    val data: T? = null
)
