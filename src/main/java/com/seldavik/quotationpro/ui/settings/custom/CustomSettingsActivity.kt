/*
 * Declares the custom settings screen. Callers open it through an ActivityResultLauncher, so its
 * result returns to the launcher's callback.
 */
package com.seldavik.quotationpro.ui.settings.custom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

/**
 * Returns RESULT_OK with EXTRA_SHOULD_RESET_LIST, so the caller reloads the settings this screen
 * edits.
 */
class CustomSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is set as soon as the screen is created, so any exit, including back, returns
        // RESULT_OK with the reset flag set to true.
        setResult(RESULT_OK, Intent().putExtra("com.seldavik.quotationpro.EXTRA_SHOULD_RESET_LIST", true))
    }

    companion object {
        fun showScreen(launcher: ActivityResultLauncher<Intent>, context: Context) {
            launcher.launch(Intent(context, CustomSettingsActivity::class.java))
        }
    }
}
