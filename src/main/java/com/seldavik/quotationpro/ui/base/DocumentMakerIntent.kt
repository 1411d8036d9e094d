package com.seldavik.quotationpro.ui.base

import android.content.Context
import android.content.Intent
import java.io.Serializable

/**
 * The intent that opens an invoice-like document maker (invoice, proforma invoice, delivery note).
 */
fun documentMakerIntent(
    context: Context,
    screen: Class<*>,
    isEdit: Boolean,
    isCopy: Boolean,
    documentId: String?,
    customerId: String?,
    type: Serializable,
    sourceDocumentId: String?
): Intent = Intent(context, screen)
    .putExtra("com.seldavik.quotationpro.EXTRA_IS_EDIT", isEdit)
    .putExtra("com.seldavik.quotationpro.EXTRA_IS_COPY", isCopy)
    .putExtra("com.seldavik.quotationpro.EXTRA_DOCUMENT_ID", documentId)
    .putExtra("com.seldavik.quotationpro.EXTRA_CUSTOMER_ID", customerId)
    .putExtra("com.seldavik.quotationpro.EXTRA_TYPE", type)
    .putExtra("com.seldavik.quotationpro.EXTRA_SOURCE_DOCUMENT_ID", sourceDocumentId)
