package com.seldavik.quotationpro.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.HostRule
import com.seldavik.quotationpro.waitUntil
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import kotlin.system.exitProcess

/**
 * The start: runs the app under Robolectric (its host here) against the API stand-in server on
 * 127.0.0.1, signed in as the seed's admin, prints what the home screen shows and writes a PNG of it.
 * The PNG needs Robolectric's native graphics, which have no build for Linux on Arm.
 */
object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val nativeGraphics = System.getProperty("os.name").startsWith("Mac") ||
            System.getProperty("os.arch") in setOf("amd64", "x86_64")
        System.setProperty("robolectric.graphicsMode", if (nativeGraphics) "NATIVE" else "LEGACY")
        val result = JUnitCore.runClasses(StartRun::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartRun {

    @get:Rule
    val standIn = HostRule()

    @Test
    fun start() {
        standIn.signIn("admin-token")
        val app = RuntimeEnvironment.getApplication() as App
        // The launcher activity, found in the manifest as Android finds it.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launchIntent.component!!.className) as Class<AppCompatActivity>
        val activity = Robolectric.buildActivity(launcher, launchIntent).setup().get()
        waitUntil { app.cache.authUser != null && app.cache.settingsMap != null }

        val root = activity.window.decorView
        println("Title: ${activity.supportActionBar?.title ?: activity.title}")
        printVisibleTexts(root)
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") {
            println("No screenshot: Robolectric's native graphics have no build for this machine")
            return
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/home.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    private fun printVisibleTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printVisibleTexts(view.getChildAt(it)) }
    }
}
