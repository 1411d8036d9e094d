/*
 * One notification's type, title, message, cover image and action URL, each nullable.
 */
package com.seldavik.quotationpro.data.model.remote.notification

data class NotificationPayload(
    val type: String? = null,
    val title: String? = null,
    val message: String? = null,
    val coverImage: String? = null,
    val actionUrl: String? = null
)
