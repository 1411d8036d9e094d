/*
 * Declares a screen that adds no behaviour of its own to AppCompatActivity.
 */
package com.seldavik.quotationpro.ui.notification

import androidx.appcompat.app.AppCompatActivity

class NotificationActivity : AppCompatActivity()
