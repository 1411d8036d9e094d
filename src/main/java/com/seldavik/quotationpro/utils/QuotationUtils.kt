/*
 * Quotation settings through DocumentSettings, plus three app-wide feature flags for quotation
 * sections and the HSN label; each flag is false while the cached settings are missing.
 */
package com.seldavik.quotationpro.utils

object QuotationUtils : DocumentSettings("quotation", { it.quotationSettingsMap }) {

    fun isFollowupSectionEnabled() = AppSettingsUtils.isFeatureEnabled("followup")

    fun isQuotationTemplateSectionEnabled() = AppSettingsUtils.isFeatureEnabled("template")

    fun isAttachmentEnabled() = AppSettingsUtils.isFeatureEnabled("attachment")

    val HSNCodeLabel: String
        get() = AppSettingsUtils.HSNCodeLabel
}
