/*
 * Declares the quotation maker. Its start intent carries the quotation type, which has only
 * DEFAULT_MAKE_QUOTATION, and the section it was opened from, either QUOTATION or TEMPLATE.
 */
package com.seldavik.quotationpro.ui.make_quotation.generate_quotation

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.ui.quotation_list.FromSection

class MakeQuotationActivity : AppCompatActivity() {

    enum class QuotationType {
        DEFAULT_MAKE_QUOTATION
    }

    companion object {
        fun getStartIntent(context: Context, quotationType: QuotationType, fromSection: FromSection): Intent =
            Intent(context, MakeQuotationActivity::class.java)
                .putExtra("com.seldavik.quotationpro.EXTRA_QUOTATION_TYPE", quotationType)
                .putExtra("com.seldavik.quotationpro.EXTRA_FROM_SECTION", fromSection)
    }
}
