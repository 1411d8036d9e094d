// Stands in for the data-binding class generated from layout activity_proforma_invoice_settings.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.ui.settings.proforma_invoice.ProformaInvoiceSettingsViewModel

/**
 * Holds the shared document views plus the proforma layout's message rows and view model. A
 * missing or mistyped id makes the constructor throw.
 */
class ActivityProformaInvoiceSettingsBinding private constructor(root: View) : DocumentSettingsBinding(root) {
    var viewModel: ProformaInvoiceSettingsViewModel? = null

    /**
     * Uses the invoice message-row ids, not ids of its own.
     */
    val llInvoiceTopMessage: LinearLayout = root.findViewById(R.id.llInvoiceTopMessage)
    val llInvoiceBottomMessage: LinearLayout = root.findViewById(R.id.llInvoiceBottomMessage)

    companion object {
        // A null parent means the root keeps no layout parameters from its XML.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_proforma_invoice_settings, null, false))
        @JvmStatic fun bind(view: View) = ActivityProformaInvoiceSettingsBinding(view)
    }
}
