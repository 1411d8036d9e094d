package com.seldavik.quotationpro.ui.business

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class BusinessInfoActivity : AppCompatActivity() {

    companion object {
        /** from tells the screen why it opens, e.g. "FOR_UPDATE" to edit the existing business. */
        fun getStartIntent(context: Context, from: String): Intent =
            Intent(context, BusinessInfoActivity::class.java).putExtra("com.seldavik.quotationpro.EXTRA_FROM", from)
    }
}
