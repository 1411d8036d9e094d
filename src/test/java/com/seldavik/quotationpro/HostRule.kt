package com.seldavik.quotationpro

import android.content.Context
import android.os.Looper
import android.provider.Settings
import coil.Coil
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.google.gson.JsonObject
import com.seldavik.quotationpro.stubs.server.ApiStandInServer
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Sets the host up as the app expects it: starts the API stand-in on 127.0.0.1, points the app at it
 * with the quotationpro.baseUrl setting, gives the device an ANDROID_ID as every device has one, and
 * applies the manifest's android:enableOnBackInvokedCallback, which Robolectric's package parser (the
 * one from before API 33) drops. A process has one Application, but Robolectric makes one per test:
 * the library singletons that would keep the first test's (its view model factory, broadcast manager,
 * snackbar queue and image loader) are forgotten here.
 */
class HostRule : ExternalResource() {

    lateinit var server: ApiStandInServer

    override fun before() {
        server = ApiStandInServer().start()
        System.setProperty("quotationpro.baseUrl", server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        for (field in listOf(
            "androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory.sInstance",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager.mInstance",
            "com.google.android.material.snackbar.SnackbarManager.snackbarManager"
        )) {
            Class.forName(field.substringBeforeLast('.')).getDeclaredField(field.substringAfterLast('.'))
                .run { isAccessible = true; set(null, null) }
        }
        Coil.setImageLoader(ImageLoaderFactory { ImageLoader(app) })
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60")
        val manifest = File("src/main/AndroidManifest.xml").readText()
        app.applicationInfo
            .setEnableOnBackInvokedCallback(manifest.contains("android:enableOnBackInvokedCallback=\"true\""))
    }

    override fun after() {
        server.close()
    }

    /** Runs [block] on the stand-in's state; the stand-in answers no request meanwhile. */
    fun <T> edit(block: JsonObject.() -> T) = synchronized(server.state) { server.state.block() }

    fun user(token: String): JsonObject =
        server.state.getAsJsonArray("users").map { it.asJsonObject }.first { it["token"]?.asString == token }

    /** Stores the session of a seed user where SessionManager reads it, as the sign-in screen would. */
    fun signIn(token: String) {
        val user = user(token)
        storeSession(token, user["id"].asLong, server.state.getAsJsonObject("business")["id"].asLong, user["role"].asString)
    }
}

fun storeSession(token: String, userId: Long, businessId: Long, role: String) {
    RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
        .putString("token", token).putLong("userId", userId).putLong("businessId", businessId).putString("role", role)
        .commit()
}

/** Runs the main looper until nothing is due now. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, while background requests complete. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMillis ms")
        Thread.sleep(20)
    }
}
