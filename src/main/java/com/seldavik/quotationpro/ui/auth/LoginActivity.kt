/*
 * Declares the login screen, whose start intent carries no extras, so callers add any flags
 * themselves.
 */
package com.seldavik.quotationpro.ui.auth

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, LoginActivity::class.java)
    }
}
