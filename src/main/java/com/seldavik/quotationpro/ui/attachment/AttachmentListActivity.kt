/*
 * Declares the attachment list screen, which is opened through a start intent that carries no
 * extras.
 */
package com.seldavik.quotationpro.ui.attachment

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class AttachmentListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, AttachmentListActivity::class.java)
    }
}
