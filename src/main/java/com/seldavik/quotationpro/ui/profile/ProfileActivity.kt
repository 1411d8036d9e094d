/*
 * Declares a screen that adds no behaviour of its own to AppCompatActivity.
 */
package com.seldavik.quotationpro.ui.profile

import androidx.appcompat.app.AppCompatActivity

class ProfileActivity : AppCompatActivity()
