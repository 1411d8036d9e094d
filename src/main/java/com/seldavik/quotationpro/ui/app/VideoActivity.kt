/*
 * Declares a screen that adds no behaviour of its own to AppCompatActivity.
 */
package com.seldavik.quotationpro.ui.app

import androidx.appcompat.app.AppCompatActivity

class VideoActivity : AppCompatActivity()
