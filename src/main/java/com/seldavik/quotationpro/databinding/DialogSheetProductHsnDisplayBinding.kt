// Stands in for the data-binding class generated from layout dialog_sheet_product_hsn_display.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.seldavik.quotationpro.R

/**
 * Binds the product HSN sheet's yes and no labels. The ids match the bank-info sheet's, but each
 * binding searches only its own inflated layout.
 */
class DialogSheetProductHsnDisplayBinding private constructor(root: View) : ViewDataBinding(root) {
    val labelYes: TextView = root.findViewById(R.id.labelYes)
    val labelNo: TextView = root.findViewById(R.id.labelNo)

    companion object {
        // A null parent leaves the root without XML layout parameters.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.dialog_sheet_product_hsn_display, null, false))
        @JvmStatic fun bind(view: View) = DialogSheetProductHsnDisplayBinding(view)
    }
}
