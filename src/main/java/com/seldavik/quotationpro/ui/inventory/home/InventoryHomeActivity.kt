/*
 * Declares the inventory home screen, which is opened through a start intent that carries no
 * extras.
 */
package com.seldavik.quotationpro.ui.inventory.home

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class InventoryHomeActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, InventoryHomeActivity::class.java)
    }
}
