/*
 * Declares the customer list screen, which is opened through a start intent that carries no
 * extras.
 */
package com.seldavik.quotationpro.ui.customer

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class CustomerListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, CustomerListActivity::class.java)
    }
}
