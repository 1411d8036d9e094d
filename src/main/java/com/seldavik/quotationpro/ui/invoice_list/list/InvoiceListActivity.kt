/*
 * Declares the invoice list screen, which is opened through a start intent that carries no extras.
 */
package com.seldavik.quotationpro.ui.invoice_list.list

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class InvoiceListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, InvoiceListActivity::class.java)
    }
}
