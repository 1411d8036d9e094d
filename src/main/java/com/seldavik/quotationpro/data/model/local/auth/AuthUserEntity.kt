/*
 * Holds the signed-in user with its business and permission flags. Every field is nullable and
 * defaults to null, so partial JSON still builds.
 */
package com.seldavik.quotationpro.data.model.local.auth

data class AuthUserEntity(
    val id: Long? = null,
    val name: String? = null,
    val email: String? = null,
    val role: String? = null,
    val isPhoneVerified: Boolean? = null,
    val profilePic: String? = null,
    val business: AuthUserBusiness? = null,
    val permissions: Map<String, Boolean>? = null
)

data class AuthUserBusiness(
    val id: Long? = null,
    val name: String? = null,
    val categoryId: Int? = null,
    val otherCategory: String? = null
)
