/*
 * Context helpers for starting an activity by class, converting dp to pixels with the system
 * display density, and showing alert dialogs in the CustomAlertDialog style. The one-button alert
 * passes nulls to the two-button form, which adds a negative button only when its text is given.
 */
package com.seldavik.quotationpro.utils.extension

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import com.seldavik.quotationpro.R

fun Context.startActivity(cls: Class<*>) {
    startActivity(Intent(this, cls))
}

/**
 * Rounds to the nearest pixel: at density 2.0, 1.3f gives 2.6 + 0.5 = 3.1, then 3. The density
 * comes from the system resources, not from a Context.
 */
val Float.dp2px: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * An alert with a single button.
 */
fun Context.showCustomAlert(
    context: Context,
    title: String,
    message: String,
    isCancelable: Boolean,
    buttonText: String,
    onButtonClickCallback: (DialogInterface, Int) -> Unit
) {
    showCustomAlert(context, title, message, isCancelable, buttonText, onButtonClickCallback, null, null)
}

/**
 * An alert with a positive button and, when a negative text is given, a negative one.
 */
fun Context.showCustomAlert(
    context: Context,
    title: String,
    message: String,
    isCancelable: Boolean,
    positiveButtonText: String,
    positiveButtonAction: (DialogInterface, Int) -> Unit,
    negativeButtonText: String? = null,
    negativeButtonAction: ((DialogInterface, Int) -> Unit)? = null
) {
    // The dialog is built on the context argument, with its cancelable setting applied to back
    // presses and outside touches.
    AlertDialog.Builder(context, R.style.CustomAlertDialog)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(isCancelable)
        .setPositiveButton(positiveButtonText, positiveButtonAction)
        .apply {
            // With a text but no action, the negative button still closes the dialog, because
            // AlertDialog dismisses on any button click.
            negativeButtonText?.let { setNegativeButton(it) { dialog, which -> negativeButtonAction?.invoke(dialog, which) } }
        }
        .show()
}
