/*
 * The answer of the sync call: settings plus the minimum supported version code.
 */
package com.seldavik.quotationpro.data.model.remote.sync

import com.seldavik.quotationpro.data.model.local.business.SettingsMap

data class SyncResponse(
    val settings: SettingsMap? = null,
    val minimumVersionCode: Int? = null
)
