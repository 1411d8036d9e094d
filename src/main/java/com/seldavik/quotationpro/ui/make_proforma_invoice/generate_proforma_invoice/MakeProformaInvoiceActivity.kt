/*
 * Declares the proforma invoice maker. Its start intent is built by documentMakerIntent, so it
 * shares the six extras of the invoice and delivery note makers. The ProformaInvoiceType is passed
 * as the type extra and has only DEFAULT_MAKE_PROFORMA_INVOICE.
 */
package com.seldavik.quotationpro.ui.make_proforma_invoice.generate_proforma_invoice

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.ui.base.documentMakerIntent

class MakeProformaInvoiceActivity : AppCompatActivity() {

    enum class ProformaInvoiceType {
        DEFAULT_MAKE_PROFORMA_INVOICE
    }

    companion object {
        fun getStartIntent(
            context: Context,
            isEdit: Boolean,
            isCopy: Boolean,
            documentId: String?,
            customerId: String?,
            invoiceType: ProformaInvoiceType,
            sourceDocumentId: String?
        ) = documentMakerIntent(context, MakeProformaInvoiceActivity::class.java, isEdit, isCopy, documentId, customerId, invoiceType, sourceDocumentId)
    }
}
