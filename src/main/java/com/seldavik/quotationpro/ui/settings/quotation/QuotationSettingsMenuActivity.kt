/*
 * An activity with no members of its own; everything comes from AppCompatActivity.
 */
package com.seldavik.quotationpro.ui.settings.quotation

import androidx.appcompat.app.AppCompatActivity

class QuotationSettingsMenuActivity : AppCompatActivity()
