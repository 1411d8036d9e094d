/*
 * Declares the budget list screen. Its start intent carries the budget_list FromSection, which has
 * only QUOTATION, as EXTRA_FROM_SECTION.
 */
package com.seldavik.quotationpro.ui.budget_list.list

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.ui.budget_list.FromSection

class BudgetListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context, fromSection: FromSection): Intent =
            Intent(context, BudgetListActivity::class.java)
                .putExtra("com.seldavik.quotationpro.EXTRA_FROM_SECTION", fromSection)
    }
}
