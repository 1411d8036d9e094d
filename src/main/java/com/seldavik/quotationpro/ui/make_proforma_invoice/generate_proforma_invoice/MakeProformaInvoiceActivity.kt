package com.seldavik.quotationpro.ui.make_proforma_invoice.generate_proforma_invoice

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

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
        ): Intent = Intent(context, MakeProformaInvoiceActivity::class.java)
            .putExtra("com.seldavik.quotationpro.EXTRA_IS_EDIT", isEdit)
            .putExtra("com.seldavik.quotationpro.EXTRA_IS_COPY", isCopy)
            .putExtra("com.seldavik.quotationpro.EXTRA_DOCUMENT_ID", documentId)
            .putExtra("com.seldavik.quotationpro.EXTRA_CUSTOMER_ID", customerId)
            .putExtra("com.seldavik.quotationpro.EXTRA_INVOICE_TYPE", invoiceType)
            .putExtra("com.seldavik.quotationpro.EXTRA_SOURCE_DOCUMENT_ID", sourceDocumentId)
    }
}
