/*
 * Declares the quotation follow-up screen. Its start intent carries the quotation_list
 * FromSection, QUOTATION or TEMPLATE, as the EXTRA_FROM_SECTION extra.
 */
package com.seldavik.quotationpro.ui.quotation_followup

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.ui.quotation_list.FromSection

class FollowupListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context, fromSection: FromSection): Intent =
            Intent(context, FollowupListActivity::class.java)
                .putExtra("com.seldavik.quotationpro.EXTRA_FROM_SECTION", fromSection)
    }
}
