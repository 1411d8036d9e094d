/*
 * Declares the budget maker screen. Its start intent carries a QuotationType, which has only
 * DEFAULT_MAKE_QUOTATION, and the quotation_list FromSection, under the same extra keys
 * MakeQuotationActivity uses.
 */
package com.seldavik.quotationpro.ui.make_budget.generate_quotation

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.ui.quotation_list.FromSection

class MakeBudgetActivity : AppCompatActivity() {

    enum class QuotationType {
        DEFAULT_MAKE_QUOTATION
    }

    companion object {
        fun getStartIntent(context: Context, quotationType: QuotationType, fromSection: FromSection): Intent =
            Intent(context, MakeBudgetActivity::class.java)
                .putExtra("com.seldavik.quotationpro.EXTRA_QUOTATION_TYPE", quotationType)
                .putExtra("com.seldavik.quotationpro.EXTRA_FROM_SECTION", fromSection)
    }
}
