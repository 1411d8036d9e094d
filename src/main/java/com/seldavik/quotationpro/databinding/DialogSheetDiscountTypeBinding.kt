// Stands in for the data-binding class generated from layout dialog_sheet_discount_type.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.seldavik.quotationpro.R

/**
 * Binds the discount-type sheet's three choices: no discount, per item or on the total.
 */
class DialogSheetDiscountTypeBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * The tax-type sheet has the same three-way shape with its own ids.
     */
    val labelNoDiscount: TextView = root.findViewById(R.id.labelNoDiscount)
    val labelPerItemDiscount: TextView = root.findViewById(R.id.labelPerItemDiscount)
    val labelOnTotalDiscount: TextView = root.findViewById(R.id.labelOnTotalDiscount)

    companion object {
        // Inflates with a null parent and binds in one step; a missing id among the three makes
        // bind throw.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.dialog_sheet_discount_type, null, false))
        @JvmStatic fun bind(view: View) = DialogSheetDiscountTypeBinding(view)
    }
}
