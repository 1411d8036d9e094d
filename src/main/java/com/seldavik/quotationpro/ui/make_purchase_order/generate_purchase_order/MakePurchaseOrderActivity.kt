/*
 * Declares the purchase order maker. Unlike the other document makers, it is opened through a
 * start intent that carries no extras.
 */
package com.seldavik.quotationpro.ui.make_purchase_order.generate_purchase_order

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class MakePurchaseOrderActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, MakePurchaseOrderActivity::class.java)
    }
}
