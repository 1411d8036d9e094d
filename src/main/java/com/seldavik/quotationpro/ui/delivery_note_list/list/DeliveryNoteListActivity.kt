/*
 * Declares the delivery note list screen, which is opened through a start intent that carries no
 * extras.
 */
package com.seldavik.quotationpro.ui.delivery_note_list.list

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class DeliveryNoteListActivity : AppCompatActivity() {

    companion object {
        fun getStartIntent(context: Context) = Intent(context, DeliveryNoteListActivity::class.java)
    }
}
