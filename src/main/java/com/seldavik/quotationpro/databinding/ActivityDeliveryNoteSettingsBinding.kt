// Stands in for the data-binding class generated from layout activity_delivery_note_settings.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.ui.settings.delivery_note.DeliveryNoteSettingsViewModel

/**
 * Extends the shared document views with the delivery note's message rows and view model. A
 * missing id or a view of another type makes bind throw.
 */
class ActivityDeliveryNoteSettingsBinding private constructor(root: View) : DocumentSettingsBinding(root) {
    var viewModel: DeliveryNoteSettingsViewModel? = null

    /**
     * The delivery note layout carries the invoice message-row ids, as the invoice and proforma
     * layouts do.
     */
    val llInvoiceTopMessage: LinearLayout = root.findViewById(R.id.llInvoiceTopMessage)
    val llInvoiceBottomMessage: LinearLayout = root.findViewById(R.id.llInvoiceBottomMessage)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_delivery_note_settings, null, false))
        @JvmStatic fun bind(view: View) = ActivityDeliveryNoteSettingsBinding(view)
    }
}
