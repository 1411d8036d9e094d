/*
 * Adds nothing to SettingsViewModel; all its behaviour is inherited, and it is built from the
 * Application.
 */
package com.seldavik.quotationpro.ui.settings.invoice

import android.app.Application
import com.seldavik.quotationpro.ui.settings.SettingsViewModel

class InvoiceSettingsViewModel(application: Application) : SettingsViewModel(application)
