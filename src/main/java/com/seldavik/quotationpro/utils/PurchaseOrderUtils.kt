/*
 * Purchase order settings through DocumentSettings, plus the app-wide HSN code label.
 */
package com.seldavik.quotationpro.utils

object PurchaseOrderUtils : DocumentSettings("purchase_order", { it.purchaseOrderSettingsMap }) {

    fun getHSNCodeLabel() = AppSettingsUtils.HSNCodeLabel
}
