/*
 * Inventory is on only when the cached inventory feature flag is true.
 */
package com.seldavik.quotationpro.utils

object InventoryUtils {

    fun isInventoryEnabled() = AppSettingsUtils.isFeatureEnabled("inventory")
}
