package com.seldavik.quotationpro.data.remote

/**
 * The state of one request: LOADING and ERROR may still carry the last known (cached) data.
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    val message: String?,
    val error: Throwable?
) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null, null)

        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null, null)

        fun <T> error(message: String?, error: Throwable? = null, data: T? = null): Resource<T> =
            Resource(Status.ERROR, data, message, error)
    }
}
