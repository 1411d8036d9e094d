package com.seldavik.quotationpro.utils

import com.seldavik.quotationpro.App

object AppUtils {

    fun isUserInventoryManager() =
        App.instance.sessionManager.sessionState.value?.data?.role == "inventory_manager"

    /**
     * An empty key needs no permission, and an admin may use every feature. Anyone else needs the
     * permission in their cached user record.
     */
    fun isAuthUserCanAccessFeature(key: String) =
        key.isEmpty() || App.instance.sessionManager.isAdmin() ||
            App.instance.cache.authUser?.permissions?.get(key) == true
}
