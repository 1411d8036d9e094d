// Stands in for the data-binding class generated from layout activity_setting_options.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.data.local.SessionManager
import com.seldavik.quotationpro.ui.settings.SettingsViewModel

/**
 * Binds the settings menu: section headings, info labels and one row per destination, plus the
 * SessionManager and SettingsViewModel that the screen assigns. Each lookup runs once in the
 * constructor, and a missing or mistyped id throws there.
 */
class ActivitySettingOptionsBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * Plain properties: setting either one only stores the reference, and nothing in this class
     * refreshes a view from it.
     */
    var sessionManager: SessionManager? = null
    var settingsViewModel: SettingsViewModel? = null

    val labelHeadingAccount: TextView = root.findViewById(R.id.labelHeadingAccount)
    val labelHeadingQuotationInvoice: TextView = root.findViewById(R.id.labelHeadingQuotationInvoice)
    val labelHeadingSupport: TextView = root.findViewById(R.id.labelHeadingSupport)
    val labelCustomHeading: TextView = root.findViewById(R.id.labelCustomHeading)
    /**
     * No text is set on these labels here; they are only looked up.
     */
    val labelSupportPin: TextView = root.findViewById(R.id.labelSupportPin)
    val labelAppVersion: TextView = root.findViewById(R.id.labelAppVersion)
    val llMyAccount: LinearLayout = root.findViewById(R.id.llMyAccount)
    val llBusinessInfo: LinearLayout = root.findViewById(R.id.llBusinessInfo)
    val llManageSalesperson: LinearLayout = root.findViewById(R.id.llManageSalesperson)
    val llManageAttachment: LinearLayout = root.findViewById(R.id.llManageAttachment)
    val llSubscriptionSettings: LinearLayout = root.findViewById(R.id.llSubscriptionSettings)
    /**
     * llQuotationSettingsMenu is a separate row from llQuotationSettings, and both are looked up
     * here.
     */
    val llQuotationSettingsMenu: LinearLayout = root.findViewById(R.id.llQuotationSettingsMenu)
    val llCustomHeading: LinearLayout = root.findViewById(R.id.llCustomHeading)
    val llCustomSettings: LinearLayout = root.findViewById(R.id.llCustomSettings)
    /**
     * Six rows named after the six document types whose bindings extend DocumentSettingsBinding:
     * quotation, invoice, proforma invoice, purchase order, delivery note and budget.
     */
    val llQuotationSettings: LinearLayout = root.findViewById(R.id.llQuotationSettings)
    val llInvoiceSettings: LinearLayout = root.findViewById(R.id.llInvoiceSettings)
    val llProformaInvoiceSettings: LinearLayout = root.findViewById(R.id.llProformaInvoiceSettings)
    val llPurchaseOrderSettings: LinearLayout = root.findViewById(R.id.llPurchaseOrderSettings)
    val llDeliveryNoteSettings: LinearLayout = root.findViewById(R.id.llDeliveryNoteSettings)
    val llBudgetSettings: LinearLayout = root.findViewById(R.id.llBudgetSettings)
    val llDateSettings: LinearLayout = root.findViewById(R.id.llDateSettings)
    val llContactMe: LinearLayout = root.findViewById(R.id.llContactMe)
    val llRateUs: LinearLayout = root.findViewById(R.id.llRateUs)
    val llShareApp: LinearLayout = root.findViewById(R.id.llShareApp)
    val llLogout: LinearLayout = root.findViewById(R.id.llLogout)

    companion object {
        // Passing a null parent means the root view gets no layout parameters from its XML.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_setting_options, null, false))
        @JvmStatic fun bind(view: View) = ActivitySettingOptionsBinding(view)
    }
}
