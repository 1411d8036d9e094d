/*
 * Declares the server endpoints relative to the base URL. Each returns an unexecuted
 * Call<BaseResponse<…>>, so apiCall can run it off the main thread and wrap the result.
 */
package com.seldavik.quotationpro.data.remote

import com.seldavik.quotationpro.data.model.local.auth.AuthUserEntity
import com.seldavik.quotationpro.data.model.local.business.SettingsMap
import com.seldavik.quotationpro.data.model.remote.BaseResponse
import com.seldavik.quotationpro.data.model.remote.business.BusinessSettingsResponse
import com.seldavik.quotationpro.data.model.remote.sync.SyncResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {

    @GET("user/me")
    fun getAuthUser(): Call<BaseResponse<AuthUserEntity>>

    @FormUrlEncoded
    @POST("device/register")
    fun registerDevice(
        @Field("deviceId") deviceId: String,
        @Field("deviceType") deviceType: String,
        @Field("appVersion") appVersion: Int
    ): Call<BaseResponse<Any>>

    @GET("sync")
    fun syncData(): Call<BaseResponse<SyncResponse>>

    @GET("business/settings")
    fun getBusinessSettings(): Call<BaseResponse<SettingsMap>>

    /**
     * Each map entry becomes one form field. The answer carries the settings under
     * BusinessSettingsResponse.settings.
     */
    @FormUrlEncoded
    @POST("business/settings")
    fun updateSettings(@FieldMap params: Map<String, String>): Call<BaseResponse<BusinessSettingsResponse>>

    /**
     * Takes no body. SessionManager.logout clears local state only when this call succeeds.
     */
    @POST("auth/logout")
    fun logout(): Call<BaseResponse<Any>>
}
