package com.seldavik.quotationpro.data.model.local.business

/**
 * The business settings as the server sends them: the business with its document prefixes and
 * numbers, one map of settings per document group, and the custom, label and feature maps.
 */
data class SettingsMap(
    val business: BusinessSettings? = null,
    val quotationSettingsMap: Map<String, String?>? = null,
    val invoiceSettingsMap: Map<String, String?>? = null,
    val proformaInvoiceSettingsMap: Map<String, String?>? = null,
    val purchaseOrderSettingsMap: Map<String, String?>? = null,
    val deliveryNoteSettingsMap: Map<String, String?>? = null,
    val budgetSettingsMap: Map<String, String?>? = null,
    val customSettingsMap: Map<String, String?>? = null,
    val appSettingsMap: Map<String, String?>? = null,
    val featureSettingsMap: Map<String, Boolean>? = null
)

data class BusinessSettings(
    val id: Long? = null,
    val name: String? = null,
    val gstNumber: String? = null,
    val quotationPrefix: String? = null,
    val quotationNumber: Int? = null,
    val invoicePrefix: String? = null,
    val invoiceNumber: Int? = null,
    val piPrefix: String? = null,
    val piNumber: Int? = null,
    val poPrefix: String? = null,
    val poNumber: Int? = null,
    val dnPrefix: String? = null,
    val dnNumber: Int? = null,
    val budgetPrefix: String? = null,
    val budgetNumber: Int? = null
)
