/*
 * Adds nothing to SettingsViewModel; all its behaviour is inherited, and it is built from the
 * Application.
 */
package com.seldavik.quotationpro.ui.settings.delivery_note

import android.app.Application
import com.seldavik.quotationpro.ui.settings.SettingsViewModel

class DeliveryNoteSettingsViewModel(application: Application) : SettingsViewModel(application)
