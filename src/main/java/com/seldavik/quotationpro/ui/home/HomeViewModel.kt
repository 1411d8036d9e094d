/*
 * Runs the home screen's three network tasks: fetching the signed-in user, registering this device
 * and syncing data. Results for the first two are published as Resource LiveData for the screen to
 * observe. A successful user fetch or sync is written to the App cache and announced with
 * notifyUpdated, which BaseActivity screens answer by calling onRestoreAppInstanceState. All work
 * runs in viewModelScope, so it is cancelled when the view model is cleared.
 */
package com.seldavik.quotationpro.ui.home

import android.annotation.SuppressLint
import android.app.Application
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.BuildConfig
import com.seldavik.quotationpro.data.model.local.auth.AuthUserEntity
import com.seldavik.quotationpro.data.remote.Resource
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.data.remote.apiCall
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val app = getApplication<App>()

    private val _authUserResult = MutableLiveData<Resource<AuthUserEntity>>()
    val authUserResult: LiveData<Resource<AuthUserEntity>> = _authUserResult

    private val _registerDeviceResult = MutableLiveData<Resource<Any>>()
    val registerDeviceResult: LiveData<Resource<Any>> = _registerDeviceResult

    /**
     * Emits the cached user first, then the server's. A fresh user is cached and makes the open
     * screen re-apply its access rules.
     */
    fun updateAuthUserInfo() {
        val cached = app.cache.authUser
        _authUserResult.value = Resource.loading(cached)
        viewModelScope.launch {
            val result = apiCall { app.apiService.getAuthUser() }
            val authUser = result.data?.data
            // A success whose body holds no user is treated as an error. The error state still
            // carries the cached user, so the screen can keep showing it.
            _authUserResult.value = if (result.status == Status.SUCCESS && authUser != null) {
                app.cache.authUser = authUser
                app.cache.notifyUpdated()
                Resource.success(authUser)
            } else {
                Resource.error(result.message, result.error, cached)
            }
        }
    }

    @SuppressLint("HardwareIds")
    fun registerDevice() {
        // ANDROID_ID is read from the system's secure settings, and a null value is sent as an
        // empty string.
        val deviceId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        _registerDeviceResult.value = Resource.loading()
        viewModelScope.launch {
            val result = apiCall { app.apiService.registerDevice(deviceId, "android", BuildConfig.VERSION_CODE) }
            // The outcome is re-wrapped so observers get only the inner data field, with the
            // status, message and error kept unchanged.
            _registerDeviceResult.value = Resource(result.status, result.data?.data, result.message, result.error)
        }
    }

    /**
     * Stores the synced settings and minimum version code, which the open screen then re-applies.
     */
    fun syncData() {
        viewModelScope.launch {
            // A failed call or an empty body ends the sync quietly, with no cache change and no
            // notification.
            val sync = apiCall { app.apiService.syncData() }.data?.data ?: return@launch
            // A null part of the sync leaves the matching cached value as it was.
            sync.settings?.let { app.cache.settingsMap = it }
            sync.minimumVersionCode?.let { app.cache.minimumVersionCode = it }
            // notifyUpdated is called even when both parts were null, so open screens re-apply
            // their rules in any case.
            app.cache.notifyUpdated()
        }
    }
}
