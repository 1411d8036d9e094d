package com.seldavik.quotationpro.data.local

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.seldavik.quotationpro.data.model.local.auth.AuthUserEntity
import com.seldavik.quotationpro.data.model.local.business.SettingsMap

/**
 * The last known business settings, signed-in user and minimum supported version code, kept in
 * memory and in SharedPreferences so the *Utils objects can answer synchronously.
 */
class AppCache(context: Context) {

    private val prefs = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val _updates = MutableLiveData(0)
    private var updateCount = 0

    /** Counts the stores that should make the open screen re-apply its visibility rules. */
    val updates: LiveData<Int> = _updates

    var settingsMap: SettingsMap? = read("settings_map", SettingsMap::class.java)
        set(value) {
            field = value
            write("settings_map", value)
        }

    var authUser: AuthUserEntity? = read("auth_user", AuthUserEntity::class.java)
        set(value) {
            field = value
            write("auth_user", value)
        }

    var minimumVersionCode: Int = prefs.getInt("minimum_version_code", 0)
        set(value) {
            field = value
            prefs.edit().putInt("minimum_version_code", value).apply()
        }

    fun notifyUpdated() {
        _updates.postValue(++updateCount)
    }

    fun clear() {
        settingsMap = null
        authUser = null
    }

    private fun <T> read(key: String, type: Class<T>): T? =
        prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    private fun write(key: String, value: Any?) {
        prefs.edit().putString(key, value?.let { gson.toJson(it) }).apply()
    }
}
