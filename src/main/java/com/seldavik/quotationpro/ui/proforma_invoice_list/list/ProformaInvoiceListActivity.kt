/*
 * Declares the proforma invoice list screen, which is opened through a start intent that carries
 * no extras.
 */
package com.seldavik.quotationpro.ui.proforma_invoice_list.list

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class ProformaInvoiceListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, ProformaInvoiceListActivity::class.java)
    }
}
