/*
 * View and String helpers for switching visibility, asking for the soft keyboard, wrapping a
 * String as an Editable, and title-casing a lowercase first character.
 */
package com.seldavik.quotationpro.utils.extension

import android.content.Context
import android.text.Editable
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

/**
 * Titlecase differs from upper case for digraphs: U+01C6 becomes U+01C5, not U+01C4.
 */
fun String.titlecaseFirstCharIfItIsLowercase(): String =
    replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
