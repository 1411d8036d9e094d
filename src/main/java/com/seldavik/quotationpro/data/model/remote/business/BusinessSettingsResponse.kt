/*
 * The answer of updateSettings, carrying a SettingsMap under settings.
 */
package com.seldavik.quotationpro.data.model.remote.business

import com.seldavik.quotationpro.data.model.local.business.SettingsMap

data class BusinessSettingsResponse(
    val settings: SettingsMap? = null
)
