package com.seldavik.quotationpro.ui.make_delivery_note.generate

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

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
        ): Intent = Intent(context, MakeDeliveryNoteActivity::class.java)
            .putExtra("com.seldavik.quotationpro.EXTRA_IS_EDIT", isEdit)
            .putExtra("com.seldavik.quotationpro.EXTRA_IS_COPY", isCopy)
            .putExtra("com.seldavik.quotationpro.EXTRA_DOCUMENT_ID", documentId)
            .putExtra("com.seldavik.quotationpro.EXTRA_CUSTOMER_ID", customerId)
            .putExtra("com.seldavik.quotationpro.EXTRA_INVOICE_TYPE", invoiceType)
            .putExtra("com.seldavik.quotationpro.EXTRA_SOURCE_DOCUMENT_ID", sourceDocumentId)
    }
}
