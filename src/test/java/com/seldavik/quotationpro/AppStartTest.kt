/*
 * Checks under Robolectric that the launcher activity named in the manifest is HomeActivity and
 * that, for a signed-in admin, its card grid shows the settings card. The launcher is resolved as
 * the system does it, from the package manager's launch intent. It is then taken through its full
 * start-up lifecycle before each card's title is read.
 */
package com.seldavik.quotationpro

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule
    val host = HostRule()

    @Test
    fun launcherActivityFromTheManifestShowsTheSettingsCard() {
        // The session must be stored before the activity is built, so that it starts signed in.
        host.signIn("admin-token")
        val app = RuntimeEnvironment.getApplication()
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launchIntent.component!!.className) as Class<AppCompatActivity>
        val activity = Robolectric.buildActivity(launcher, launchIntent).setup().get()

        val cards = activity.findViewById<RecyclerView>(R.id.rvCard)
        // Only cards the RecyclerView has already laid out as children are read.
        val titles = (0 until cards.childCount).map {
            cards.getChildAt(it).findViewById<TextView>(R.id.labelCardTitle).text.toString()
        }
        assertEquals("com.seldavik.quotationpro.ui.home.HomeActivity", launchIntent.component!!.className)
        assertTrue(titles.toString(), app.getString(R.string.home_card_settings_title) in titles)
    }
}
