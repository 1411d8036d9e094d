/*
 * Invoice settings through DocumentSettings, plus the app-wide HSN code label.
 */
package com.seldavik.quotationpro.utils

object InvoiceUtils : DocumentSettings("invoice", { it.invoiceSettingsMap }) {

    fun getHSNCodeLabel() = AppSettingsUtils.HSNCodeLabel
}
