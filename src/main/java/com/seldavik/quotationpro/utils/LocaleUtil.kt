package com.seldavik.quotationpro.utils

object LocaleUtil {

    /**
     * The app ships English only, so the text is returned as it is.
     */
    fun translate(quoteString: String): String = quoteString
}
