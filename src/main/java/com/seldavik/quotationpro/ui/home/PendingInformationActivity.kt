package com.seldavik.quotationpro.ui.home

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Asks the user to complete what is still missing: a verified phone or a business category.
 */
class PendingInformationActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context, isPhoneVerified: Boolean, isBusinessCategoryValid: Boolean): Intent =
            Intent(context, PendingInformationActivity::class.java)
                .putExtra("com.seldavik.quotationpro.EXTRA_IS_PHONE_VERIFIED", isPhoneVerified)
                .putExtra("com.seldavik.quotationpro.EXTRA_IS_BUSINESS_CATEGORY_VALID", isBusinessCategoryValid)
    }
}
