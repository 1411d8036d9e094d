/*
 * Mirrors the "session" preferences as a LiveData of Resource<AuthToken>, which is read at
 * construction and republished by a listener when the stored token changes. logout marks the state
 * loading and calls the server on the main scope. On success it clears the AppCache, publishes a
 * signed-out token and wipes the preferences. On failure it publishes an error that keeps the old
 * token.
 */
package com.seldavik.quotationpro.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.data.model.remote.auth.AuthToken
import com.seldavik.quotationpro.data.remote.Resource
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.data.remote.apiCall
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Holds the signed-in session that the sign-in screen stores in the "session" preferences, and
 * follows every change to them.
 */
class SessionManager(private val app: App) {

    private val prefs = app.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val scope = MainScope()
    private val _sessionState = MutableLiveData(Resource.success(storedToken()))
    /**
     * Held in a field because SharedPreferences keeps registered listeners weakly. AuthToken
     * equality compares all four fields.
     */
    private val sessionListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        storedToken().takeIf { it != sessionState.value?.data }?.let { _sessionState.value = Resource.success(it) }
    }

    val sessionState: LiveData<Resource<AuthToken>> = _sessionState

    init {
        prefs.registerOnSharedPreferenceChangeListener(sessionListener)
    }

    val token: String?
        get() = sessionState.value?.data?.token

    fun isAdmin() = sessionState.value?.data?.role == "admin"

    fun logout() {
        val current = sessionState.value?.data
        _sessionState.value = Resource.loading(current)
        scope.launch {
            val result = apiCall { app.apiService.logout() }
            if (result.status == Status.SUCCESS) {
                app.cache.clear()
                // Set before the preferences are cleared, so the listener then reads the defaults
                // (null, -1, null, null), finds them equal and publishes nothing more.
                _sessionState.value = Resource.success(AuthToken(null, -1L, null, null))
                prefs.edit().clear().apply()
            } else {
                _sessionState.value = Resource.error(result.message, result.error, current)
            }
        }
    }

    /**
     * businessId is null when the key is absent, so a stored 0 stays distinct from no business.
     */
    private fun storedToken() = AuthToken(
        token = prefs.getString("token", null),
        userId = prefs.getLong("userId", -1L),
        businessId = if (prefs.contains("businessId")) prefs.getLong("businessId", 0L) else null,
        role = prefs.getString("role", null)
    )
}
