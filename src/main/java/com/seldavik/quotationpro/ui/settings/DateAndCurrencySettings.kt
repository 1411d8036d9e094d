/*
 * Declares the date and currency settings screen. Its start intent records, under
 * EXTRA_IS_FROM_SETTINGS, whether the screen was opened from settings.
 */
package com.seldavik.quotationpro.ui.settings

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class DateAndCurrencySettings : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context, isFromSettings: Boolean): Intent =
            Intent(context, DateAndCurrencySettings::class.java)
                .putExtra("com.seldavik.quotationpro.EXTRA_IS_FROM_SETTINGS", isFromSettings)
    }
}
