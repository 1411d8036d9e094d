/*
 * Declares the purchase order list screen, which is opened through a start intent that carries no
 * extras.
 */
package com.seldavik.quotationpro.ui.purchase_order_list.list

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class PurchaseOrderListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, PurchaseOrderListActivity::class.java)
    }
}
