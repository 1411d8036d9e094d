// Stands in for the data-binding class generated from layout activity_quotation_settings.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.ui.settings.SettingsViewModel

/**
 * Adds the quotation layout's message rows and the SettingsViewModel, which the budget binding
 * also takes, to the shared document views.
 */
class ActivityQuotationSettingsBinding private constructor(root: View) : DocumentSettingsBinding(root) {
    var settingsViewModel: SettingsViewModel? = null

    /**
     * The budget and purchase order bindings look up these same two ids in their own layouts.
     */
    val llQuotationTopMessage: LinearLayout = root.findViewById(R.id.llQuotationTopMessage)
    val llQuotationBottomMessage: LinearLayout = root.findViewById(R.id.llQuotationBottomMessage)

    companion object {
        // Inflation and binding run in one step, so a missing id fails here.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_quotation_settings, null, false))
        @JvmStatic fun bind(view: View) = ActivityQuotationSettingsBinding(view)
    }
}
