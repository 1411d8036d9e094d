/*
 * Declares the invoice maker. Its start intent is built by documentMakerIntent, so it carries the
 * same six extras as the delivery note and proforma makers. Its InvoiceType has only
 * DEFAULT_MAKE_INVOICE.
 */
package com.seldavik.quotationpro.ui.make_invoice.generate_invoice

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.ui.base.documentMakerIntent

class MakeInvoiceActivity : AppCompatActivity() {

    enum class InvoiceType {
        DEFAULT_MAKE_INVOICE
    }

    companion object {
        fun getStartIntent(
            context: Context,
            isEdit: Boolean,
            isCopy: Boolean,
            documentId: String?,
            customerId: String?,
            invoiceType: InvoiceType,
            sourceDocumentId: String?
        ) = documentMakerIntent(context, MakeInvoiceActivity::class.java, isEdit, isCopy, documentId, customerId, invoiceType, sourceDocumentId)
    }
}
