/*
 * An activity with no screen logic of its own; its companion only builds the explicit Intent that
 * starts it from any Context.
 */
package com.seldavik.quotationpro.ui.terms

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class TermsListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, TermsListActivity::class.java)
    }
}
