package com.seldavik.quotationpro.utils

import com.seldavik.quotationpro.App

object GSTUtils {

    /**
     * A per-item or on-total tax needs the business's GST number, so one is required while the
     * business has none.
     */
    fun isGSTNumberRequiredForAuthUser() =
        App.instance.cache.settingsMap?.business?.gstNumber.isNullOrBlank()
}
