package com.seldavik.quotationpro.ui.home

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.memory.MemoryCache
import coil.util.CoilUtils
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.HostRule
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.idle
import com.seldavik.quotationpro.storeSession
import com.seldavik.quotationpro.ui.app.WebViewActivity
import com.seldavik.quotationpro.waitUntil
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Home's jobs, launched as the program does, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @get:Rule val host = HostRule()
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val release = CountDownLatch(1)

    /** Pictures: a 1x1 PNG; a "held" one waits for [release]. */
    private val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            if ("held" in ex.requestURI.path) release.await(10, TimeUnit.SECONDS)
            ex.sendResponseHeaders(200, PNG.size.toLong())
            ex.responseBody.use { it.write(PNG) }
        }
        start()
    }

    private fun image(name: String) = "http://127.0.0.1:${images.address.port}/$name"

    @After fun stopImages() {
        release.countDown()
        images.stop(0)
    }

    /** The stand-in holds its answers until Home is created, started and resumed, which a device runs in one message:
     *  a request that is answered at once would otherwise end inside onCreate and replace the LOADING value unseen. */
    private fun launch(intent: Intent? = null) =
        host.edit { Robolectric.buildActivity(HomeActivity::class.java, intent).setup() }

    /** Opens Home signed in with [token]; waits for its user refresh, device registration and sync. */
    private fun open(token: String = "admin-token", intent: Intent? = null): HomeActivity {
        host.signIn(token)
        val home = launch(intent).get()
        val vm = ViewModelProvider(home)[HomeViewModel::class.java]
        waitUntil {
            vm.authUserResult.value?.status == Status.SUCCESS && vm.registerDeviceResult.value?.status != Status.LOADING &&
                app.cache.settingsMap != null
        }
        return home
    }

    private fun push(type: String?, payload: String?, from: String? = null) =
        open(intent = HomeActivity.getStartIntent(app, type, payload, from))

    private fun <T> eventually(expected: T, actual: () -> T) {
        runCatching { waitUntil { actual() == expected } }
        assertEquals(expected, actual())
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun AlertDialog.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun HomeActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun HomeActivity.cards(): List<View> = findViewById<RecyclerView>(R.id.rvCard).run { (0 until childCount).map(::getChildAt) }

    private fun HomeActivity.shownCards() = cards().map { card ->
        val icon = shadowOf(card.findViewById<ImageView>(R.id.imgCardIcon).drawable).createdFromResId
        "${card.findViewById<TextView>(R.id.labelCardTitle).text}|${card.findViewById<TextView>(R.id.labelCardSubtitle).text}|" +
            app.resources.getResourceEntryName(icon)
    }

    /** Cards by number (createHomeItemList's order) as title|subtitle|icon. */
    private fun cardsNumbered(vararg numbers: Int) = numbers.map { n ->
        fun text(part: String) = app.getString(app.resources.getIdentifier("home_card_${CARDS[n - 1]}_$part", "string", app.packageName))
        "${text("title")}|${text("subtitle")}|" + mapOf('M' to "ic_make_quotation", 'L' to "ic_quotation_list",
            'F' to "ic_followup_status", 'S' to "ic_menu_settings")[ICONS[n - 1]]
    }

    /** The next screen started, past permission requests. */
    private fun nextStarted() =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    private fun startedActivity(): String? = describe(nextStarted())

    @Suppress("DEPRECATION")
    private fun describe(intent: Intent?) = intent?.run {
        (component?.className?.substringAfterLast('.')?.removeSuffix("Activity") ?: "$action $`package` $data") + extras?.keySet().orEmpty().sorted().joinToString("") { key ->
            val value = extras!!.get(key)
            " ${key.substringAfter("EXTRA_")}=" +
                if (value is Enum<*>) "${value.javaClass.name.substringAfter(".ui.").substringBefore('.')}:$value" else "$value"
        }
    }

    private fun View.tap() {
        performClick()
        idle()
    }

    private fun latestAlert() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
    private fun AlertDialog.title() = shadowOf(this).title.toString()
    private fun AlertDialog.message() = shadowOf(this).message.toString()

    /** Installs an app that handles [action] on [scheme]. */
    private fun install(pkg: String, action: String, scheme: String) = shadowOf(app.packageManager).run {
        val component = ComponentName(pkg, "$pkg.Main")
        addActivityIfNotPresent(component)
        addIntentFilterForActivity(component, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    @Test
    fun headerShowsServersBusinessNameAndAvatar() {
        var home = open()
        val avatar = { home.findViewById<ImageView>(R.id.imgUserProfile) }
        val avatarKey = { CoilUtils.metadata(avatar())?.memoryCacheKey as MemoryCache.Key.Complex? }
        assertEquals("Brightfield energy", home.text(R.id.labelCompanyName))
        // No picture: ic_user, with rounded corners.
        val rounded = listOf("coil.transform.RoundedCornersTransformation-32.0,32.0,32.0,32.0")
        eventually("android.resource://${app.packageName}/${R.drawable.ic_user}") { avatarKey()?.base?.substringBeforeLast('-') }
        assertEquals(rounded, avatarKey()!!.transformations)

        // A picture that loads, rounded; U+01C6 title-cases to U+01C5 (upper case: U+01C4).
        host.edit { getAsJsonObject("business").addProperty("name", "\u01C6emal solar") }
        host.edit { host.user("admin-token").addProperty("profilePic", image("avatar.png")) }
        home = open()
        eventually(image("avatar.png")) { avatarKey()?.base }
        assertEquals(rounded, avatarKey()!!.transformations)
        assertEquals("\u01C5emal solar", home.text(R.id.labelCompanyName))

        // A picture that fails (404): the ic_user error drawable.
        host.edit { host.user("admin-token").addProperty("profilePic", host.server.baseUrl + "missing.png") }
        home = open()
        eventually(R.drawable.ic_user) { avatar().drawable?.let { shadowOf(it).createdFromResId } }
    }

    @Test
    fun cardsAndRowsFollowTheUsersAccess() {
        val admin = open()
        assertEquals(2, (admin.findViewById<RecyclerView>(R.id.rvCard).layoutManager as GridLayoutManager).spanCount)
        eventually(cardsNumbered(*IntArray(17) { it + 1 })) { admin.shownCards() }
        assertTrue(admin.shows(R.id.llBusinessInfo) && admin.shows(R.id.llProduct) && admin.shows(R.id.llTerms))

        // Salesperson: quotations and products; no invoices, business info, terms or inventory.
        val sales = open("sales-token")
        eventually(cardsNumbered(1, 2, 3, 4, 7, 8, 9, 10, 13, 14, 15, 17)) { sales.shownCards() }
        assertEquals(listOf(false, true, false), listOf(R.id.llBusinessInfo, R.id.llProduct, R.id.llTerms).map { sales.shows(it) })
    }

    @Test
    fun featureTurnedOffOnServerHidesItsCardsAfterSync() {
        val home = open()
        eventually(17) { home.cards().size }
        host.edit { getAsJsonObject("features").run { addProperty("invoice", false); addProperty("budget_followup", false) } }
        launch() // Home opened again syncs; the first one stays open.
        eventually(cardsNumbered(1, 2, 3, 4, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17)) { home.shownCards() }
    }

    @Test
    fun everyCardAndRowOpensItsScreen() {
        val home = open()
        eventually(17) { home.cards().size }
        val q = " FROM_SECTION=quotation_list:QUOTATION"
        fun doc(type: String) = " CUSTOMER_ID=null DOCUMENT_ID=null IS_COPY=false IS_EDIT=false SOURCE_DOCUMENT_ID=null TYPE=$type"
        val cards = listOf(
            "MakeQuotation$q QUOTATION_TYPE=make_quotation:DEFAULT_MAKE_QUOTATION", "QuotationList$q",
            "FollowupList$q", "QuotationList FROM_SECTION=quotation_list:TEMPLATE",
            "MakeInvoice" + doc("make_invoice:DEFAULT_MAKE_INVOICE"), "InvoiceList",
            "MakePurchaseOrder", "PurchaseOrderList",
            "MakeProformaInvoice" + doc("make_proforma_invoice:DEFAULT_MAKE_PROFORMA_INVOICE"), "ProformaInvoiceList",
            "MakeDeliveryNote" + doc("make_delivery_note:DEFAULT_MAKE_INVOICE"), "DeliveryNoteList",
            "MakeBudget$q QUOTATION_TYPE=make_budget:DEFAULT_MAKE_QUOTATION", "BudgetList FROM_SECTION=budget_list:QUOTATION",
            "BudgetFollowupList$q", "InventoryHome", "SettingOptions",
        )
        home.cards().forEachIndexed { i, card -> card.performClick(); assertEquals("card ${i + 1}", cards[i], startedActivity()) }
        mapOf(
            R.id.cardUserProfile to "Profile", R.id.cardNotification to "Notification",
            R.id.cardSettings to cards[16], R.id.llBusinessInfo to "BusinessInfo FROM=FOR_UPDATE",
            R.id.llCustomer to "CustomerList", R.id.llCategory to "CategoryList",
            R.id.llProduct to "CategoryList", R.id.llTerms to "TermsList", R.id.imgYoutube to "Video",
            R.id.llNotification to "Notification", R.id.llQuotation to cards[1], R.id.llMakeQuotation to cards[0],
            R.id.llQuotationTemplate to cards[3], R.id.llFollowup to cards[2], R.id.llMakeInvoice to cards[4],
            R.id.llInvoiceList to cards[5], R.id.llMakeProformaInvoice to cards[8], R.id.llProformaInvoiceList to cards[9],
            R.id.llMakePurchaseOrder to cards[6], R.id.llPurchaseOrderList to cards[7], R.id.llAppSettings to cards[16],
            R.id.llContactUs to "ContactUs",
        ).forEach { (id, expected) ->
            home.findViewById<View>(id).performClick()
            assertEquals(home.resources.getResourceEntryName(id), expected, startedActivity())
        }
    }

    @Test
    fun openingRefreshesUserRegistersDeviceAndSyncs() {
        host.edit { addProperty("minimumVersionCode", 10001) }
        open()
        assertEquals(1L, app.cache.authUser!!.id)
        assertEquals("GST", app.cache.settingsMap!!.appSettingsMap!!["tax_label"])
        assertEquals(10001, app.cache.minimumVersionCode)
        eventually("""[{"userId":1,"deviceId":"5f3c9a1e7b2d4c60","deviceType":"android","appVersion":"10005"}]""") {
            host.edit { this["devices"].toString() }
        }
    }

    @Test
    fun offlineStartWarnsAndStillAsksForSync() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val home = open()
        assertEquals("The Internet connection appears to be offline", home.text(SNACKBAR_TEXT))
        assertEquals(10000, app.cache.minimumVersionCode)
    }

    @Test
    fun failedRequestsShowTheServersMessage() {
        // Device registration refused: no device id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "")
        var home = open()
        eventually("deviceId is required") { home.text(SNACKBAR_TEXT) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the snackbar times out

        // A token the server doesn't know: the user refresh ends in ERROR.
        storeSession("forgotten-token", 7L, 1L, "salesperson")
        home = launch().get()
        val result = ViewModelProvider(home)[HomeViewModel::class.java].authUserResult
        waitUntil { result.value?.status == Status.ERROR }
        assertEquals("Invalid or expired token", result.value!!.message)
        eventually("Invalid or expired token") { home.text(SNACKBAR_TEXT) }
    }

    @Test
    fun cachedUserWithMissingInformationOpensPendingInformation() {
        val pending = { phone: Boolean, category: Boolean ->
            "PendingInformation IS_BUSINESS_CATEGORY_VALID=$category IS_PHONE_VERIFIED=$phone"
        }
        open("unverified-token") // caches the user
        while (nextStarted() != null) Unit
        open("unverified-token")
        assertEquals(pending(false, true), startedActivity())

        host.edit { getAsJsonObject("business").addProperty("categoryId", 0) }
        open() // caches the admin, whose business now has no category
        while (nextStarted() != null) Unit
        open()
        assertEquals(pending(true, false), startedActivity())
    }

    @Test
    fun pushIntentsShowUpdateAlertOrNotificationDialog() {
        push("app-update-notification", "Version 2 is out")
        assertEquals(listOf("Update Available", "Version 2 is out"), latestAlert()!!.run { listOf(title(), message()) })
        assertFalse(shadowOf(latestAlert()).isCancelable)
        push("app-update-notification", null)
        assertEquals(app.getString(R.string.force_update_alert_message), latestAlert()!!.message())

        fun notification(type: String, cover: String? = null): AlertDialog {
            push("offer", """{"type":"$type","title":"Solar week","message":"20% off panels","coverImage":${cover?.let { "\"$it\"" }},""" +
                "\"actionUrl\":\"https://example.com/offer\"}")
            return latestAlert()!!.takeIf { it.isShowing }!!.apply {
                assertEquals(listOf("Solar week", "20% off panels"), listOf(text(R.id.labelNotificationTitle), text(R.id.labelNotificationMessage)))
                assertEquals(listOf(type != "general", cover != null), listOf(shows(R.id.btnCancel), shows(R.id.cardCoverImage)))
            }
        }
        fun AlertDialog.tapPositive(): Intent? {
            shadowOf(app).checkActivities(true) // an intent no installed app handles is not found
            findViewById<View>(R.id.btnPositive).tap()
            shadowOf(app).checkActivities(false)
            assertFalse(isShowing)
            return nextStarted()
        }

        // webURL: the cover loads under its progress bar; the web view opens on actionUrl and loads it.
        val dialog = notification("webURL", image("held-cover.png"))
        eventually(true) { dialog.shows(R.id.pbCoverImage) }
        release.countDown()
        eventually(false) { dialog.shows(R.id.pbCoverImage) }
        assertTrue(dialog.findViewById<ImageView>(R.id.imgCoverImage).drawable != null)
        val web = dialog.tapPositive()!!
        assertEquals("WebView TITLE= URL=https://example.com/offer", describe(web))
        val page = Robolectric.buildActivity(WebViewActivity::class.java, web).setup().get()
        assertEquals("https://example.com/offer", shadowOf(page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)

        assertEquals("ContactUs", describe(notification("contactUs").tapPositive()))
        assertNull(notification("general").tapPositive())
        // WhatsApp: a chat with support, or an e-mail when WhatsApp is missing.
        install("mail", Intent.ACTION_SENDTO, "mailto")
        val pin = "Brightfield Energy - Android\nSupport pin: 1"
        assertEquals("android.intent.action.SENDTO null mailto:support@example.com android.intent.extra.SUBJECT=${pin.substringBefore('\n')} " +
            "android.intent.extra.TEXT=$pin", describe(notification("WhatsApp").tapPositive()))
        install("com.whatsapp", Intent.ACTION_VIEW, "https")
        assertEquals("android.intent.action.VIEW com.whatsapp https://api.whatsapp.com/send?phone=919000000000&text=${Uri.encode(pin)}",
            describe(notification("WhatsApp").tapPositive()))
    }

    @Test
    fun notificationOfUnknownTypeIsDroppedAndOneWithoutTitleHidesIt() {
        push("offer", """{"type":"coupon","title":"Solar week"}""")
        assertNull(latestAlert())
        push("offer", """{"type":"general","message":"Closed on Monday"}""")
        assertFalse(latestAlert()!!.shows(R.id.labelNotificationTitle))
        assertEquals("Closed on Monday", latestAlert()!!.text(R.id.labelNotificationMessage))
    }

    @Test
    fun migrationShowsTheSuccessDialog() {
        push(null, null, "FROM_MIGRATION")
        val dialog = latestAlert()!!
        assertEquals(listOf("Migration Complete", "Your data has been migrated successfully."), listOf(dialog.title(), dialog.message()))
        dialog.getButton(BUTTON_POSITIVE).tap()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun outdatedAppShowsUpdateAlertOnOpenAndEachReturnToForeground() {
        host.edit { addProperty("minimumVersionCode", 10006) }
        host.signIn("admin-token")
        val first = launch()
        waitUntil { app.cache.minimumVersionCode == 10006 }
        fun updateAlerts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().filter { it.title() == "Update Available" }
        val before = updateAlerts().size
        repeat(2) { n ->
            first.pause().stop().restart().resume() // restart() starts it
            eventually(before + n + 1) { updateAlerts().size }
        }
        launch()
        eventually(before + 3) { updateAlerts().size }
        assertFalse(shadowOf(updateAlerts().last()).isCancelable)

        // The button opens the store listing; on the web when no store app is installed.
        shadowOf(app).checkActivities(true)
        install("browser", Intent.ACTION_VIEW, "https")
        updateAlerts()[0].getButton(BUTTON_POSITIVE).tap()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quotationapp", nextStarted()!!.dataString)
        install("store", Intent.ACTION_VIEW, "market")
        updateAlerts().last().getButton(BUTTON_POSITIVE).tap()
        assertEquals("market://details?id=com.example.quotationapp", nextStarted()!!.dataString)
    }

    @Test
    fun backAsksBeforeClosingTheApp() {
        val home = open()
        val back = { home.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback!!.onBackInvoked() }
        back()
        assertEquals(listOf("Exit", "Do you want to exit the app?"), latestAlert()!!.run { listOf(title(), message()) })
        latestAlert()!!.getButton(BUTTON_NEGATIVE).tap()
        assertFalse(latestAlert()!!.isShowing || home.isFinishing)
        back()
        latestAlert()!!.getButton(BUTTON_POSITIVE).tap()
        assertTrue(home.isFinishing)
    }

    @Test
    fun inventoryManagerIsSentToInventoryHome() {
        val home = open("inventory-token")
        assertEquals("InventoryHome", startedActivity())
        assertTrue(home.isFinishing)
    }

    @Test
    fun asksForTheNotificationPermission() {
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), shadowOf(open()).lastRequestedPermission.requestedPermissions.toList())
    }

    private companion object {
        val CARDS = listOf(
            "make_quotation", "quotation", "followup", "quotation_template", "make_invoice", "invoice", "make_purchase_order",
            "purchase_order", "make_proforma_invoice", "proforma_invoice", "make_delivery_note", "delivery_note", "make_budget",
            "budget_list", "budget_followup", "inventory_management", "settings",
        )
        const val ICONS = "MLFMMLMLMLMLMLFMS"
        val SNACKBAR_TEXT = com.google.android.material.R.id.snackbar_text
        val PNG: ByteArray = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC")
    }
}
