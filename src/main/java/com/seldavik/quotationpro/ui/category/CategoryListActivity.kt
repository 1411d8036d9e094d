/*
 * Declares the category list screen, which is opened through a start intent that carries no
 * extras.
 */
package com.seldavik.quotationpro.ui.category

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class CategoryListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, CategoryListActivity::class.java)
    }
}
