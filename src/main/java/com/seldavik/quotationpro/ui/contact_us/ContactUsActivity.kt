package com.seldavik.quotationpro.ui.contact_us

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.utils.CommonUtils

/**
 * Contacting support opens a WhatsApp chat with the support number (an e-mail without WhatsApp).
 */
class ContactUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.openWhatsApp(
            this,
            (application as App).sessionManager,
            CommonUtils.seldaVikContactNumber,
            CommonUtils.seldaVikContactEmail
        )
        finish()
    }
}
