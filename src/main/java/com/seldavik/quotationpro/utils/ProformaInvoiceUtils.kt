/*
 * Proforma invoice settings through DocumentSettings, plus the app-wide HSN code label.
 */
package com.seldavik.quotationpro.utils

object ProformaInvoiceUtils : DocumentSettings("proforma_invoice", { it.proformaInvoiceSettingsMap }) {

    fun getHSNCodeLabel() = AppSettingsUtils.HSNCodeLabel
}
