// The views shared by the six document settings layouts (activity_quotation_settings.xml,
// activity_invoice_settings.xml, activity_proforma_invoice_settings.xml, activity_purchase_order_settings.xml,
// activity_delivery_note_settings.xml, activity_budget_settings.xml). Each Activity…SettingsBinding that stands in
// for the data-binding class of one of them extends this and adds its message-row ids and its variable.
package com.seldavik.quotationpro.databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.seldavik.quotationpro.R

/**
 * Being the superclass, its property lookups run before any subclass's, so a missing shared id
 * fails construction before the subclass's own views are looked up.
 */
abstract class DocumentSettingsBinding(root: View) : ViewDataBinding(root) {
    /**
     * Each setting comes as a row container plus its input or selected-value label, looked up
     * separately.
     */
    val llPrefixNumber: LinearLayout = root.findViewById(R.id.llPrefixNumber)
    val inputPrefixNumber: EditText = root.findViewById(R.id.inputPrefixNumber)
    val llSerialNumber: LinearLayout = root.findViewById(R.id.llSerialNumber)
    val inputSerialNumber: EditText = root.findViewById(R.id.inputSerialNumber)
    /**
     * Discount type, tax type, product HSN and bank info each show their current choice in their
     * own labelSelected… text view.
     */
    val llDiscountType: LinearLayout = root.findViewById(R.id.llDiscountType)
    val labelSelectedDiscountType: TextView = root.findViewById(R.id.labelSelectedDiscountType)
    val llTaxType: LinearLayout = root.findViewById(R.id.llTaxType)
    val labelTax: TextView = root.findViewById(R.id.labelTax)
    val labelSelectedTaxType: TextView = root.findViewById(R.id.labelSelectedTaxType)
    /**
     * The tax percentage row has its own label and input, apart from the tax type row.
     */
    val llTaxInPer: LinearLayout = root.findViewById(R.id.llTaxInPer)
    val labelTaxInPer: TextView = root.findViewById(R.id.labelTaxInPer)
    val inputTaxInPer: EditText = root.findViewById(R.id.inputTaxInPer)
    val llProductHsnType: LinearLayout = root.findViewById(R.id.llProductHsnType)
    val labelProductHsn: TextView = root.findViewById(R.id.labelProductHsn)
    val labelSelectedProductHsnType: TextView = root.findViewById(R.id.labelSelectedProductHsnType)
    val llBankInfoDisplayType: LinearLayout = root.findViewById(R.id.llBankInfoDisplayType)
    val labelSelectedBankInfoDisplayType: TextView = root.findViewById(R.id.labelSelectedBankInfoDisplayType)
    /**
     * The message inputs live here, so code reaching them needs only the base type. Their
     * enclosing rows need the concrete binding.
     */
    val inputTopMessage: EditText = root.findViewById(R.id.inputTopMessage)
    val inputBottomMessage: EditText = root.findViewById(R.id.inputBottomMessage)
    val btnSave: Button = root.findViewById(R.id.btnSave)
}
