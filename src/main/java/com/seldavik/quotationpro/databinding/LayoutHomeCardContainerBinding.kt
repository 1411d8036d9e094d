// Stands in for the data-binding class generated from layout layout_home_card_container.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.ViewDataBinding
import com.seldavik.quotationpro.R

/**
 * Binds the home screen's shortcut container. ActivityHomeBinding builds it by passing its
 * cardContainer view to bind, so every lookup is limited to that subtree.
 */
class LayoutHomeCardContainerBinding private constructor(root: View) : ViewDataBinding(root) {
    val llNotification: LinearLayout = root.findViewById(R.id.llNotification)
    val llQuotation: LinearLayout = root.findViewById(R.id.llQuotation)
    val llMakeQuotation: LinearLayout = root.findViewById(R.id.llMakeQuotation)
    val llQuotationTemplate: LinearLayout = root.findViewById(R.id.llQuotationTemplate)
    val llFollowup: LinearLayout = root.findViewById(R.id.llFollowup)
    /**
     * Invoice, proforma invoice and purchase order each have a make row and a list row.
     */
    val llMakeInvoice: LinearLayout = root.findViewById(R.id.llMakeInvoice)
    val llInvoiceList: LinearLayout = root.findViewById(R.id.llInvoiceList)
    val llMakeProformaInvoice: LinearLayout = root.findViewById(R.id.llMakeProformaInvoice)
    val llProformaInvoiceList: LinearLayout = root.findViewById(R.id.llProformaInvoiceList)
    val llMakePurchaseOrder: LinearLayout = root.findViewById(R.id.llMakePurchaseOrder)
    val llPurchaseOrderList: LinearLayout = root.findViewById(R.id.llPurchaseOrderList)
    /**
     * App settings and contact rows close the container. All thirteen rows are LinearLayouts, and
     * a view of another type fails the cast.
     */
    val llAppSettings: LinearLayout = root.findViewById(R.id.llAppSettings)
    val llContactUs: LinearLayout = root.findViewById(R.id.llContactUs)

    companion object {
        // inflate is the standalone path; inside the home screen, the container comes from bind
        // instead.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.layout_home_card_container, null, false))
        @JvmStatic fun bind(view: View) = LayoutHomeCardContainerBinding(view)
    }
}
