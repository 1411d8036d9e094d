/*
 * The outcome of a Resource; isLoading is true only for LOADING.
 */
package com.seldavik.quotationpro.data.remote

enum class Status {
    SUCCESS,
    ERROR,
    LOADING;

    val isLoading: Boolean
        get() = this == LOADING
}
