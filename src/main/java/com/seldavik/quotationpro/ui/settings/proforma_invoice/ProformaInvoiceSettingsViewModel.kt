/*
 * Adds nothing to SettingsViewModel; all of its behaviour is inherited, and it is built from the
 * Application.
 */
package com.seldavik.quotationpro.ui.settings.proforma_invoice

import android.app.Application
import com.seldavik.quotationpro.ui.settings.SettingsViewModel

class ProformaInvoiceSettingsViewModel(application: Application) : SettingsViewModel(application)
