/*
 * The session as SessionManager stores it; signed out is a null token with userId -1.
 */
package com.seldavik.quotationpro.data.model.remote.auth

data class AuthToken(
    val token: String?,
    val userId: Long,
    val businessId: Long?,
    val role: String?
)
