/*
 * Opens the system share chooser with plain text: the app name is the subject and the chooser
 * title, and the body is the name, a newline, the url, then extra joined directly to it.
 */
package com.seldavik.quotationpro.utils

import android.content.Context
import android.content.Intent

object IntentUtils {

    fun shareMyApp(context: Context, url: String, appName: String, extra: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, appName)
            putExtra(Intent.EXTRA_TEXT, "$appName\n$url$extra")
        }
        context.startActivity(Intent.createChooser(intent, appName))
    }
}
