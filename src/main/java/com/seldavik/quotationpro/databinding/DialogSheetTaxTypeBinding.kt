// Stands in for the data-binding class generated from layout dialog_sheet_tax_type.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.seldavik.quotationpro.R

/**
 * Binds the tax-type sheet's three choices: no tax, per item or on the total, mirroring the
 * discount sheet.
 */
class DialogSheetTaxTypeBinding private constructor(root: View) : ViewDataBinding(root) {
    val labelNoTax: TextView = root.findViewById(R.id.labelNoTax)
    val labelPerItemTax: TextView = root.findViewById(R.id.labelPerItemTax)
    val labelOnTotalTax: TextView = root.findViewById(R.id.labelOnTotalTax)

    companion object {
        // Inflates without a parent, then binds. A missing or mistyped id throws from the
        // constructor.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.dialog_sheet_tax_type, null, false))
        @JvmStatic fun bind(view: View) = DialogSheetTaxTypeBinding(view)
    }
}
