/*
 * Reads the budget group of the cached settings through DocumentSettings, registered under the
 * budget feature key.
 */
package com.seldavik.quotationpro.utils

object BudgetUtils : DocumentSettings("budget", { it.budgetSettingsMap }) {

    fun isFollowupSectionEnabled() = AppSettingsUtils.isFeatureEnabled("budget_followup")

    // Null when the budget group has no is_display_hsn_code key.
    fun isDisplayHSNCode() = displayHSNCodeValue

    fun isDisplayBankDetail() = displayBankDetailsValue

    fun getHeaderMessage(): String = topMessageValue

    fun getFooterMessage(): String = bottomMessageValue

    fun getHSNCodeLabel() = AppSettingsUtils.HSNCodeLabel
}
