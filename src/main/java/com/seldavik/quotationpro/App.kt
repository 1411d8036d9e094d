/*
 * Acts as the Application: onCreate publishes the static instance, builds the AppCache and
 * SessionManager, and registers for activity lifecycle callbacks, whose start and stop counts arm
 * the foreground broadcast. The API service is built on first use.
 */
package com.seldavik.quotationpro

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.seldavik.quotationpro.data.local.AppCache
import com.seldavik.quotationpro.data.local.SessionManager
import com.seldavik.quotationpro.data.remote.ApiClient
import com.seldavik.quotationpro.data.remote.ApiService

class App : Application(), Application.ActivityLifecycleCallbacks {

    lateinit var cache: AppCache
        private set
    lateinit var sessionManager: SessionManager
        private set
    /**
     * Because the lambda runs for each request, a sign-in or logout changes the Authorization
     * header without rebuilding the service.
     */
    val apiService: ApiService by lazy { ApiClient.create { sessionManager.token } }

    private var startedActivities = 0
    private var wentToBackground = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        cache = AppCache(this)
        sessionManager = SessionManager(this)
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    /**
     * The first activity resumed after every activity was stopped tells the screens that the app
     * is in the foreground again. It is sent on resume so that receivers registered in onStart get it.
     */
    override fun onActivityResumed(activity: Activity) {
        if (wentToBackground) {
            wentToBackground = false
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("event_apps_state_foreground"))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Example: stopping the only started activity takes the count from 1 to 0 and sets the
        // flag. Moving between activities starts the new one before the old one stops, so the
        // count stays above 0. The flag starts false, so a cold start sends no broadcast.
        if (--startedActivities == 0) wentToBackground = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        lateinit var instance: App
            private set
    }
}
