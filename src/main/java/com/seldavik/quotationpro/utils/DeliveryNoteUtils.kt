/*
 * Delivery-note settings through DocumentSettings, plus the app-wide HSN code label.
 */
package com.seldavik.quotationpro.utils

object DeliveryNoteUtils : DocumentSettings("delivery_note", { it.deliveryNoteSettingsMap }) {

    val HSNCodeLabel: String
        get() = AppSettingsUtils.HSNCodeLabel
}
