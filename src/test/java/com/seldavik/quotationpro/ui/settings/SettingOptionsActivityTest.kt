/*
 * Tests the settings menu activity. It covers which rows show for each role, feature flag and
 * permission, the labels the menu builds, which screen each row starts, and how results from the
 * column and custom settings screens trigger a reload. It also covers the share, rate and logout
 * actions and SettingsViewModel's update calls. menuIntent signs in, opens Home and captures the
 * intent its settings card starts, so the menu opens as Home would open it; openMenu then waits
 * until the view model's settings fetch leaves LOADING. Some tests assert inside host.edit to
 * catch a request still in flight.
 */
package com.seldavik.quotationpro.ui.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.BuildConfig
import com.seldavik.quotationpro.HostRule
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.idle
import com.seldavik.quotationpro.ui.attachment.AttachmentListActivity
import com.seldavik.quotationpro.ui.auth.LoginActivity
import com.seldavik.quotationpro.ui.business.BusinessInfoActivity
import com.seldavik.quotationpro.ui.contact_us.ContactUsActivity
import com.seldavik.quotationpro.ui.home.HomeActivity
import com.seldavik.quotationpro.ui.profile.ProfileActivity
import com.seldavik.quotationpro.ui.salesperson.SalespersonListActivity
import com.seldavik.quotationpro.ui.settings.budget.BudgetSettings
import com.seldavik.quotationpro.ui.settings.custom.CustomSettingsActivity
import com.seldavik.quotationpro.ui.settings.delivery_note.DeliveryNoteSettings
import com.seldavik.quotationpro.ui.settings.invoice.InvoiceSettings
import com.seldavik.quotationpro.ui.settings.proforma_invoice.ProformaInvoiceSettings
import com.seldavik.quotationpro.ui.settings.purchase_order.PurchaseOrderSettings
import com.seldavik.quotationpro.ui.settings.quotation.QuotationSettings
import com.seldavik.quotationpro.ui.settings.quotation.QuotationSettingsMenuActivity
import com.seldavik.quotationpro.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingOptionsActivityTest {

    @get:Rule
    val host = HostRule()

    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Shorthand for reading a nested JSON object by name.
     */
    private fun JsonObject.o(name: String): JsonObject = getAsJsonObject(name)

    /** Signs in, opens Home, waits for its user refresh and sync, clicks the settings card: the started intent. */
    private fun menuIntent(token: String): Intent {
        host.signIn(token)
        // Takes the update count before Home opens, so only Home's own updates are counted.
        val seen = app.cache.updates.value ?: 0
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Waiting for at least two more updates lets the refresh and the sync finish in either
        // order.
        waitUntil { (app.cache.updates.value ?: 0) >= seen + 2 }
        home.findViewById<View>(R.id.cardSettings).performClick()
        return shadowOf(home).nextStartedActivity.also { shadowOf(home).clearNextStartedActivities() } // Home's permission request
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(SettingOptionsActivity::class.java, intent).setup().get()

    private fun openMenu(token: String = "admin-token") =
        open(menuIntent(token)).also { m -> waitUntil { vm(m).businessSettingsResult.value?.status != Status.LOADING } }

    private fun vm(m: SettingOptionsActivity) = ViewModelProvider(m)[SettingsViewModel::class.java]

    /**
     * Names each row so visibility can be compared as a set of names; "pin" is the support PIN
     * label.
     */
    private fun rows(m: SettingOptionsActivity) = with(m.binding) {
        mapOf(
            "account" to llMyAccount, "business" to llBusinessInfo, "salespeople" to llManageSalesperson,
            "attachment" to llManageAttachment, "subscription" to llSubscriptionSettings,
            "quotationMenu" to llQuotationSettingsMenu, "heading" to llCustomHeading, "custom" to llCustomSettings,
            "quotation" to llQuotationSettings, "invoice" to llInvoiceSettings, "proforma" to llProformaInvoiceSettings,
            "po" to llPurchaseOrderSettings, "dn" to llDeliveryNoteSettings, "budget" to llBudgetSettings,
            "date" to llDateSettings, "contact" to llContactMe, "rate" to llRateUs, "share" to llShareApp,
            "logout" to llLogout, "pin" to labelSupportPin
        )
    }

    private fun shown(m: SettingOptionsActivity) = rows(m).filterValues { it.visibility == View.VISIBLE }.keys

    /**
     * Null when no snackbar is showing.
     */
    private fun snackbar(a: Activity) =
        a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    private fun confirmLogout(m: SettingOptionsActivity): AlertDialog {
        m.binding.llLogout.performClick()
        // Presses the positive button and idles so the dismissal and the logout request run.
        return (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).also { it.getButton(BUTTON_POSITIVE).performClick(); idle() }
    }

    @Test
    fun rowsFollowRoleFeatureAndPermission() {
        // Turns budget off and drops is_display_total before Home caches the settings, so the
        // cache lacks both rows.
        host.edit {
            o("features").addProperty("budget", false)
            o("customSettings").remove("is_display_total")
        }
        val intent = menuIntent("admin-token")
        val admin = host.edit { // the stand-in holds its answer: the screen shows the cached settings
            o("features").addProperty("budget", true)
            o("customSettings").addProperty("is_display_total", "true")
            open(intent).also {
                assertEquals(Status.LOADING, vm(it).businessSettingsResult.value?.status)
                // While the fetch is loading, the rows come from the cache, so budget and custom
                // stay hidden.
                assertEquals(setOf<String>(), shown(it).intersect(setOf("budget", "custom")))
            }
        }
        waitUntil { vm(admin).businessSettingsResult.value?.status == Status.SUCCESS }
        // Once the fetch succeeds with budget and is_display_total restored, every row shows
        // except subscription.
        assertEquals(rows(admin).keys - "subscription", shown(admin))

        // As written, the code never sets the quotation menu row's visibility and shows the custom settings
        // row to any role whose settings hold is_display_total.
        val nonAdmin = setOf("account", "quotationMenu", "custom", "logout")
        assertEquals(nonAdmin, shown(openMenu("sales-token")))
        // Granting canAccessBusiness to the sales user adds only the business row.
        host.edit { host.user("sales-token").o("permissions").addProperty("canAccessBusiness", true) }
        assertEquals(nonAdmin + "business", shown(openMenu("sales-token")))
    }

    @Test
    fun labelsShowSupportPinAppVersionAndColumnHeadings() {
        // A blank HSN label is left out of the heading, unlike the later "(VAT, HSN, Freight)".
        host.edit { o("labels").addProperty("hsn_code_label", " ") }
        with(openMenu().binding) {
            assertEquals("Support PIN : 1", labelSupportPin.text.toString())
            assertEquals("App Version : ${BuildConfig.VERSION_NAME}", labelAppVersion.text.toString())
            assertEquals("Column Headings (GST, Freight)", labelCustomHeading.text.toString())
        }
    }

    @Test
    fun rowsOpenTheirScreens() {
        val m = openMenu()
        val b = m.binding
        val targets = listOf(
            b.llMyAccount to ProfileActivity::class.java, b.llBusinessInfo to BusinessInfoActivity::class.java,
            b.llManageSalesperson to SalespersonListActivity::class.java,
            b.llQuotationSettingsMenu to QuotationSettingsMenuActivity::class.java,
            b.llQuotationSettings to QuotationSettings::class.java, b.llInvoiceSettings to InvoiceSettings::class.java,
            b.llProformaInvoiceSettings to ProformaInvoiceSettings::class.java,
            b.llPurchaseOrderSettings to PurchaseOrderSettings::class.java,
            b.llDeliveryNoteSettings to DeliveryNoteSettings::class.java, b.llBudgetSettings to BudgetSettings::class.java,
            b.llDateSettings to DateAndCurrencySettings::class.java, b.llManageAttachment to AttachmentListActivity::class.java,
            b.llContactMe to ContactUsActivity::class.java
        )
        // Rows are clicked in list order, so each started intent's index matches its target's
        // index.
        val started = targets.map { (row, _) -> row.performClick(); shadowOf(m).nextStartedActivity }
        assertEquals(targets.map { it.second.name }, started.map { it.component?.className })
        // resolveActivity finds a declared activity for each started intent.
        started.forEach { assertNotNull(it.component.toString(), app.packageManager.resolveActivity(it, 0)) }
        // Index 1 is the business info row and index 10 is the date settings row.
        assertEquals("FOR_UPDATE", started[1].getStringExtra("com.seldavik.quotationpro.EXTRA_FROM"))
        assertTrue(started[10].getBooleanExtra("com.seldavik.quotationpro.EXTRA_IS_FROM_SETTINGS", false))
    }

    @Test
    fun columnAndCustomSettingsResultReloadsTheSettings() {
        val m = openMenu()
        // Each pass changes tax_label on the server before the result arrives, so the heading's
        // new text shows that a fetch ran.
        for ((row, screen, tax) in listOf(
            Triple(m.binding.llCustomHeading, ColumnSettingsActivity::class.java, "VAT"),
            Triple(m.binding.llCustomSettings, CustomSettingsActivity::class.java, "IGST")
        )) {
            row.performClick()
            val request = shadowOf(m).nextStartedActivityForResult.intent
            assertEquals(screen.name, request.component?.className)
            // The target screen is built so that its result code and intent are the ones returned
            // when nothing is changed.
            val target = shadowOf(Robolectric.buildActivity(screen, request).setup().get())
            host.edit { o("labels").addProperty("tax_label", tax) }
            shadowOf(m).receiveResult(request, target.resultCode, target.resultIntent)
            waitUntil { m.binding.labelCustomHeading.text.toString() == "Column Headings ($tax, HSN, Freight)" }
        }
    }

    @Test
    fun resultWithoutResetDoesNotFetchAgain() {
        val m = openMenu()
        val before = vm(m).businessSettingsResult.value
        // Neither RESULT_OK without the reset extra nor the extra with RESULT_CANCELED fetches
        // again; the result object stays the same one.
        for ((code, data) in listOf(
            Activity.RESULT_OK to Intent(),
            Activity.RESULT_CANCELED to Intent().putExtra("com.seldavik.quotationpro.EXTRA_SHOULD_RESET_LIST", true)
        )) {
            m.binding.llCustomHeading.performClick()
            shadowOf(m).receiveResult(shadowOf(m).nextStartedActivityForResult.intent, code, data)
            idle()
            assertSame(before, vm(m).businessSettingsResult.value)
        }
    }

    @Test
    fun rateUsOpensTheStoreAndShareOpensAChooser() {
        val web = "https://play.google.com/store/apps/details?id=app.quotationmaker.duosolar"
        val m = openMenu()
        m.binding.llShareApp.performClick()
        val chooser = shadowOf(m).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Brightfield Energy", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Brightfield Energy", "Brightfield Energy\n$web"),
            listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)))

        // With activity checks on, a started intent must resolve. The first pass registers only a
        // web handler; the second adds a store handler, and the store address is then chosen.
        shadowOf(app).checkActivities(true)
        for ((url, pkg) in listOf(web to "browser", "market://details?id=app.quotationmaker.duosolar" to "store")) {
            val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler)
            m.binding.llRateUs.performClick()
            assertEquals(url, shadowOf(m).nextStartedActivity.dataString)
        }
    }

    @Test
    fun logoutAsksThenSignsOut() {
        val m = openMenu()
        m.binding.llLogout.performClick()
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Log Out", shadowOf(alert).title)
        assertEquals("Are you sure you want to log out?", shadowOf(alert).message)
        // Cancel closes the dialog and keeps the session.
        alert.getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(alert.isShowing)
        assertEquals("admin-token", app.sessionManager.token)

        val confirmed = host.edit { // the logout request waits on the stand-in
            confirmLogout(m).also {
                assertEquals(Status.LOADING, app.sessionManager.sessionState.value?.status)
                // A second tap while logout is loading shows no new dialog; the latest dialog is
                // still the confirmed one.
                m.binding.llLogout.performClick()
                assertSame(it, ShadowAlertDialog.getLatestAlertDialog())
            }
        }
        assertFalse(confirmed.isShowing)
        // Once the held request finishes, the menu closes and starts the login screen.
        waitUntil { m.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(m).nextStartedActivity.component?.className)
        assertNull(app.sessionManager.token)
        // The server no longer holds a token for the user.
        host.edit { assertFalse(getAsJsonArray("users")[0].asJsonObject.has("token")) }
    }

    @Test
    fun failedLogoutShowsTheMessageAndKeepsTheSession() {
        val m = openMenu()
        // Removing the server's copy of the token makes the logout request fail.
        host.edit { host.user("admin-token").remove("token") }
        confirmLogout(m)
        waitUntil { app.sessionManager.sessionState.value?.status == Status.ERROR }
        assertEquals("Invalid or expired token", snackbar(m))
        assertEquals("admin-token", app.sessionManager.token)
        assertFalse(m.isFinishing)
        // No login screen was started.
        assertNull(shadowOf(m).nextStartedActivity)
    }

    @Test
    fun upClosesTheMenu() {
        val m = openMenu()
        assertEquals("Settings", m.supportActionBar?.title)
        shadowOf(m).clickMenuItem(android.R.id.home)
        assertTrue(m.isFinishing)
    }

    @Test
    fun failedSettingsFetchShowsCachedRowsAndTheMessage() {
        // Invoice is turned off before Home caches the settings; the token is then removed so the
        // menu's own fetch fails.
        host.edit { o("features").addProperty("invoice", false) }
        val intent = menuIntent("admin-token")
        host.edit { host.user("admin-token").remove("token") }
        val m = open(intent)
        waitUntil { vm(m).businessSettingsResult.value?.status == Status.ERROR }
        // The rows follow the cached settings: quotation shows and invoice stays hidden.
        assertEquals(listOf(true, false), listOf("quotation", "invoice").map { it in shown(m) })
        assertEquals("Invalid or expired token", snackbar(m))
    }

    @Test
    fun settingsUpdateReachesTheServer() {
        val vm = vm(openMenu())
        // businessId comes from the signed-in session; the null value for is_display_hsn_code is
        // read back from the server as "false".
        vm.updateSettings(hashMapOf(
            "group" to "budget", "businessId" to app.sessionManager.sessionState.value?.data?.businessId.toString(),
            "settings[budgetPrefix]" to "BUD-", "settings[budgetNumber]" to "9",
            "settings[top_message]" to "Site survey included.", "settings[is_display_hsn_code]" to null
        ))
        waitUntil { vm.updateSettingsResult.value?.status == Status.SUCCESS }
        assertEquals("Settings saved", vm.updateSettingsResult.value?.data?.message)
        host.edit {
            val business = o("business")
            val budget = o("settings").o("budget")
            assertEquals(listOf("BUD-", "9", "Site survey included.", "false"), listOf(business["budgetPrefix"].asString,
                business["budgetNumber"].asInt.toString(), budget["top_message"].asString, budget["is_display_hsn_code"].asString))
        }
        // A successful save also updates the cached settings.
        assertEquals("BUD-", app.cache.settingsMap?.business?.budgetPrefix)
    }

    @Test
    fun settingsUpdateForAnotherBusinessGetsTheServerMessage() {
        val vm = vm(openMenu())
        // Business id "2" is not the session's business, so the server refuses and budgetPrefix
        // keeps "BG-".
        vm.updateSettings(hashMapOf("group" to "budget", "businessId" to "2", "settings[budgetPrefix]" to "X-"))
        waitUntil { vm.updateSettingsResult.value?.status == Status.ERROR }
        assertEquals("You can only change the settings of your own business", vm.updateSettingsResult.value?.message)
        host.edit { assertEquals("BG-", o("business")["budgetPrefix"].asString) }
    }
}
