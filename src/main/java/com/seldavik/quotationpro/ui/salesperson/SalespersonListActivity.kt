/*
 * Declares the salesperson list screen, which is opened through a start intent that carries no
 * extras.
 */
package com.seldavik.quotationpro.ui.salesperson

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class SalespersonListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, SalespersonListActivity::class.java)
    }
}
