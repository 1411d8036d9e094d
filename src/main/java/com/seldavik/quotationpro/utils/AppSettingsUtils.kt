/*
 * Reads app-wide labels and feature flags from the settings map cached on the App instance,
 * re-reading the cache on every access. A missing map, group or key gives an empty label, and a
 * feature counts as on only when its stored flag is true.
 */
package com.seldavik.quotationpro.utils

import com.seldavik.quotationpro.App

object AppSettingsUtils {

    private val settingsMap
        get() = App.instance.cache.settingsMap

    val taxLabel: String
        get() = settingsMap?.appSettingsMap?.get("tax_label").orEmpty()

    val HSNCodeLabel: String
        get() = settingsMap?.appSettingsMap?.get("hsn_code_label").orEmpty()

    val otherChargesLabel: String
        get() = settingsMap?.appSettingsMap?.get("other_charges_label").orEmpty()

    fun isFeatureEnabled(feature: String) = settingsMap?.featureSettingsMap?.get(feature) == true
}
