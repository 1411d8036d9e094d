/*
 * Builds the Retrofit ApiService over an OkHttp client whose interceptor adds a bearer token read
 * fresh for every request, and turns a Call into a Resource. apiCall executes the call on the IO
 * dispatcher. A 2xx answer with a body is a success, and any other answer is an error carrying an
 * HttpException. An IOException becomes an error carrying that exception, and other exceptions
 * reach the caller.
 */
package com.seldavik.quotationpro.data.remote

import com.google.gson.Gson
import com.seldavik.quotationpro.BuildConfig
import com.seldavik.quotationpro.data.model.remote.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

object ApiClient {

    /**
     * The server is BuildConfig.BASE_URL unless the setting quotationpro.baseUrl points elsewhere.
     */
    fun create(token: () -> String?): ApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // No header is sent while the supplier returns null.
                token()?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(System.getProperty("quotationpro.baseUrl") ?: BuildConfig.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

/**
 * Runs the call off the main thread. An error answer carries the server's message when its body
 * has one, and a network failure carries the exception's message.
 */
suspend fun <T> apiCall(call: () -> Call<BaseResponse<T>>): Resource<BaseResponse<T>> =
    withContext(Dispatchers.IO) {
        try {
            val response = call().execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                Resource.success(body)
            } else {
                // Example: a 422 whose body is {"message":"Invalid"} yields error("Invalid"). An
                // empty or unparsable body falls back to the HTTP reason phrase.
                val message = try {
                    Gson().fromJson(response.errorBody()?.charStream(), BaseResponse::class.java)?.message
                } catch (e: RuntimeException) {
                    null
                }
                Resource.error(message ?: response.message(), HttpException(response))
            }
        } catch (e: IOException) {
            Resource.error(e.message ?: "Network error", e)
        }
    }
