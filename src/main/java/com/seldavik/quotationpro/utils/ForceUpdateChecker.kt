package com.seldavik.quotationpro.utils

import android.content.Context
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.BuildConfig

object ForceUpdateChecker {

    /**
     * True when this build is older than the minimum version code of the last sync.
     */
    fun check(context: Context) =
        BuildConfig.VERSION_CODE < (context.applicationContext as App).cache.minimumVersionCode
}
