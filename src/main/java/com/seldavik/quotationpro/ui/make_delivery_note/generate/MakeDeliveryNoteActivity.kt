/*
 * Declares the delivery note maker. Its start intent is built by documentMakerIntent, as the
 * invoice and proforma makers' intents are, so all three carry the same six extras. Its
 * InvoiceType has only DEFAULT_MAKE_INVOICE.
 */
package com.seldavik.quotationpro.ui.make_delivery_note.generate

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.ui.base.documentMakerIntent

class MakeDeliveryNoteActivity : AppCompatActivity() {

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
        ) = documentMakerIntent(context, MakeDeliveryNoteActivity::class.java, isEdit, isCopy, documentId, customerId, invoiceType, sourceDocumentId)
    }
}
