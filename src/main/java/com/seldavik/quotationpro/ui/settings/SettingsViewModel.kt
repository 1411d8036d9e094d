/*
 * Fetches and saves business settings through the App's apiService and publishes each call's
 * progress as Resource LiveData. It keeps app.cache.settingsMap current: a fetch replaces the map
 * only on a successful reply that has settings, and a save stores whatever settings the server
 * returns. Unlike HomeViewModel, neither path calls notifyUpdated, so open screens are not told to
 * re-apply their rules.
 */
package com.seldavik.quotationpro.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.data.model.local.business.SettingsMap
import com.seldavik.quotationpro.data.model.remote.BaseResponse
import com.seldavik.quotationpro.data.model.remote.business.BusinessSettingsResponse
import com.seldavik.quotationpro.data.remote.Resource
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.data.remote.apiCall
import kotlinx.coroutines.launch

/**
 * Loads and saves the business settings. The document settings screens use it through their own
 * subclasses.
 */
open class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val app = getApplication<App>()

    private val _businessSettingsResult = MutableLiveData<Resource<SettingsMap>>()
    val businessSettingsResult: LiveData<Resource<SettingsMap>> = _businessSettingsResult

    private val _updateSettingsResult = MutableLiveData<Resource<BaseResponse<BusinessSettingsResponse>>>()
    val updateSettingsResult: LiveData<Resource<BaseResponse<BusinessSettingsResponse>>> = _updateSettingsResult

    /** Subscriptions are a billing service that is not part of this code, so nothing sets this. */
    val activeSubscriptionDetailResult: LiveData<Resource<Any>> = MutableLiveData()

    fun fetchBusinessSettings() {
        val cached = app.cache.settingsMap
        // The loading state carries the cached settings, so a screen can fill its fields before
        // the request returns.
        _businessSettingsResult.value = Resource.loading(cached)
        viewModelScope.launch {
            val result = apiCall { app.apiService.getBusinessSettings() }
            val settingsMap = result.data?.data
            // A success without a settings body counts as an error. The error state still carries
            // the cached map.
            _businessSettingsResult.value = if (result.status == Status.SUCCESS && settingsMap != null) {
                app.cache.settingsMap = settingsMap
                Resource.success(settingsMap)
            } else {
                Resource.error(result.message, result.error, cached)
            }
        }
    }

    /**
     * Entries whose value is null are left out of the request.
     */
    fun updateSettings(params: HashMap<String, String?>) {
        _updateSettingsResult.value = Resource.loading()
        viewModelScope.launch {
            // After the filter every value is non-null, so orEmpty only narrows the type to
            // String. For example, {a=1, b=null} sends only a=1.
            val fields = params.filterValues { it != null }.mapValues { it.value.orEmpty() }
            val result = apiCall { app.apiService.updateSettings(fields) }
            // The cache takes the returned settings whenever the reply contains them, whatever the
            // status.
            result.data?.data?.settings?.let { app.cache.settingsMap = it }
            // The whole response is published, so observers see the status, message and returned
            // settings together.
            _updateSettingsResult.value = result
        }
    }
}
