/*
 * Drives each document settings screen end to end under Robolectric. It opens the settings menu,
 * clicks the screen's row, builds the activity from the intent that click started, and waits for
 * the screen's settings fetch. Helpers type into fields through their rows, pick options from
 * bottom sheets, read and dismiss alerts, and save. Tests then read the business object and the
 * settings groups held by HostRule to check what reached the server. The menu activity is built on
 * the first open and kept in a field, so later opens in the same test reuse it and its cached
 * settings map. A session must be stored before the first open, because the menu waits for a
 * fetched settings map.
 */
package com.seldavik.quotationpro.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.HostRule
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.idle
import com.seldavik.quotationpro.storeSession
import com.seldavik.quotationpro.ui.base.BaseBottomSheet
import com.seldavik.quotationpro.waitUntil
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
import java.time.Duration

/** The six document settings screens, opened from the settings menu against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DocumentSettingsScreensTest {

    /**
     * HostRule holds the server state that host.edit reads and changes, and the sessions that
     * signIn stores.
     */
    @get:Rule
    val host = HostRule()

    /** A screen: its row in the menu, its settings group, the stem of its business keys, its load defaults. */
    private class Screen(val row: Int, val group: String, val key: String, val prefix: String, val number: String = "1", val top: String = "")

    /**
     * Quotation loads serial "1" and this top message when no top_message is stored; roundTrip
     * removes top_message so this default shows.
     */
    private val quotation = Screen(R.id.llQuotationSettings, "quotation", "quotation", "Quote-",
        top = "Dear Sir/Mam,\nThank you for your valuable inquiry. We are pleased to quote as below:")
    private val invoice = Screen(R.id.llInvoiceSettings, "invoice", "invoice", "INV-")
    /**
     * The group name and the business key stem differ here: the settings group is
     * proforma_invoice, but the business keys are piPrefix and piNumber.
     */
    private val proforma = Screen(R.id.llProformaInvoiceSettings, "proforma_invoice", "pi", "PI-")
    private val purchaseOrder = Screen(R.id.llPurchaseOrderSettings, "purchase_order", "po", "PO-",
        top = "Dear Sir/Mam,\nWe are pleased to submit the purchase order as below.")
    private val deliveryNote = Screen(R.id.llDeliveryNoteSettings, "delivery_note", "dn", "DN-")
    /**
     * Budget loads an empty serial number by default, where the other screens load "1".
     */
    private val budget = Screen(R.id.llBudgetSettings, "budget", "budget", "Budget-", number = "")

    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Null until the first open in a test; JUnit builds a new instance for each test, so the menu
     * never carries across tests.
     */
    private var menu: SettingOptionsActivity? = null

    /**
     * Each screen runs the same round trip with its own keys and load defaults.
     */
    @Test fun quotationSettingsSaveAndReload() = roundTrip(quotation)
    @Test fun invoiceSettingsSaveAndReload() = roundTrip(invoice)
    @Test fun proformaInvoiceSettingsSaveAndReload() = roundTrip(proforma)
    @Test fun purchaseOrderSettingsSaveAndReload() = roundTrip(purchaseOrder)
    @Test fun deliveryNoteSettingsSaveAndReload() = roundTrip(deliveryNote)
    @Test fun budgetSettingsSaveAndReload() = roundTrip(budget)

    @Test
    fun perItemTaxWithOnTotalDiscountWarnsWhicheverIsChosenSecond() {
        host.signIn("admin-token")
        val screen = open(budget) // seed: discount on_total, tax on_total
        val warning = screen.getString(R.string.budget_settings_per_item_tax_with_on_total_discount_alert_message)
        // Per Item tax against the seeded On Total discount raises the warning.
        pick(screen, R.id.llTaxType, "Per Item")
        assertEquals(warning, takeAlert())
        // Moving the discount away from On Total removes the conflict, so no alert shows.
        pick(screen, R.id.llDiscountType, "No Discount")
        assertNull(takeAlert())
        // The same warning appears when the discount is the choice made second.
        pick(screen, R.id.llDiscountType, "On Total")
        assertEquals(warning, takeAlert())
        // With tax back on total first, choosing On Total discount is no conflict and raises no
        // alert.
        pick(screen, R.id.llTaxType, "On Total")
        pick(screen, R.id.llDiscountType, "On Total")
        assertNull(takeAlert())
        // The warnings do not revert the choices; both labels keep what was picked.
        assertEquals(listOf("On Total", "On Total"), texts(screen, R.id.labelSelectedDiscountType, R.id.labelSelectedTaxType))
    }

    @Test
    fun taxNeedsTheBusinessGstNumber() {
        // host.edit returns its block's value; remove returns the removed element, which is kept
        // so it can be restored below.
        val gst = host.edit { business().remove("gstNumber") }
        host.signIn("admin-token")
        var screen = open(proforma) // seed: tax per_item
        val refusal = screen.getString(R.string.proforma_invoice_settings_gst_number_required_alert_message)
        // While the business has no GST number, both taxed options are refused with the same
        // alert.
        for (option in listOf("On Total", "Per Item")) {
            pick(screen, R.id.llTaxType, option)
            assertEquals(refusal, takeAlert())
        }
        // The refused picks leave the seeded Per Item label, and the tax percent row stays hidden.
        assertEquals("Per Item", texts(screen, R.id.labelSelectedTaxType)[0])
        assertFalse(screen.findViewById<View>(R.id.llTaxInPer).isShown)
        // Saving is refused too, with the same message.
        screen.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(refusal, takeAlert())

        // Restoring the number and reopening fetches fresh settings, so On Total can now be
        // chosen.
        host.edit { business().add("gstNumber", gst) }
        screen = open(proforma)
        pick(screen, R.id.llTaxType, "On Total")
        assertNull(takeAlert())
        assertTrue(screen.findViewById<View>(R.id.llTaxInPer).isShown)
        save(screen)
        assertEquals("on_total", group("proforma_invoice")["tax_settings"].asString)
    }

    @Test
    fun taxPercentAbove100IsRefusedAnd100IsSaved() {
        host.signIn("admin-token")
        val screen = open(purchaseOrder)
        pick(screen, R.id.llTaxType, "On Total")
        // 150 is above the limit of 100; the refusal is prefixed with the field's label.
        screen.findViewById<EditText>(R.id.inputTaxInPer).setText("150")
        screen.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("GST (IN %) " + screen.getString(R.string.tax_percentage_validation_message), takeAlert())
        // A refused save keeps the screen open.
        assertFalse(screen.isFinishing)
        // 100 sits exactly on the limit and is accepted.
        screen.findViewById<EditText>(R.id.inputTaxInPer).setText("100")
        save(screen)
        assertEquals("100", group("purchase_order")["tax_rate_on_total"].asString)
    }

    @Test
    fun taxPercentRowShowsOnlyForOnTotalTax() {
        host.signIn("admin-token")
        val screen = open(invoice) // seed: tax on_total
        val row = screen.findViewById<View>(R.id.llTaxInPer)
        assertTrue(row.isShown)
        // The option text is the assertion message, so a failure names the pick that broke it.
        for ((option, shown) in listOf("Per Item" to false, "On Total" to true, "No Tax" to false)) {
            pick(screen, R.id.llTaxType, option)
            assertEquals(option, shown, row.isShown)
        }
    }

    @Test
    fun serverErrorsShowTheMessageAndKeepTheScreen() {
        storeSession("admin-token", 1L, 2L, "admin") // a session of another business: the save is answered 403
        var screen = open(deliveryNote)
        type(screen, R.id.inputPrefixNumber, "ERR-")
        screen.findViewById<View>(R.id.btnSave).performClick()
        // waitUntil polls until the server's refusal appears as a snackbar.
        waitUntil { "You can only change the settings of your own business" in snackbars(screen) }
        // Ten idle seconds show the screen stays open after a failed save, while after a
        // successful save it closes.
        idleSeconds(10)
        assertFalse(screen.isFinishing)
        // The refused save left the server's prefix unchanged.
        assertEquals("DN-", business()["dnPrefix"].asString)

        storeSession("expired-token", 1L, 1L, "admin") // the fetch is answered 401: cached data, then the message
        screen = open(deliveryNote)
        // The fields come from app.cache, which holds the settings fetched earlier in this test.
        assertEquals(listOf("DN-", "2", "Please receive the following goods in good condition."),
            texts(screen, R.id.inputPrefixNumber, R.id.inputSerialNumber, R.id.inputTopMessage))
        assertEquals(listOf("Invalid or expired token"), snackbars(screen))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun sheetChoicesAreSavedAsStoredValuesAndShownBack() {
        host.signIn("admin-token")
        var screen = open(quotation)
        val rows = intArrayOf(R.id.llDiscountType, R.id.llTaxType, R.id.llProductHsnType, R.id.llBankInfoDisplayType)
        val labels = intArrayOf(R.id.labelSelectedDiscountType, R.id.labelSelectedTaxType,
            R.id.labelSelectedProductHsnType, R.id.labelSelectedBankInfoDisplayType)
        val keys = listOf("discount_settings", "tax_settings", "is_display_hsn_code", "is_display_bank_details")
        // These are the seeded values, before any pick.
        assertEquals(listOf("On Total", "Per Item", "Yes", "No"), texts(screen, *labels)) // seed
        // The first pass moves every row away from the seed and the second moves it back; each
        // pair maps label texts to the strings stored on the server.
        for ((choices, stored) in listOf(
            listOf("No Discount", "No Tax", "No", "Yes") to listOf("no_discount", "no_tax", "false", "true"),
            listOf("On Total", "Per Item", "Yes", "No") to listOf("on_total", "per_item", "true", "false"),
        )) {
            rows.forEachIndexed { i, row -> pick(screen, row, choices[i]) }
            // In the second pass, Per Item tax follows On Total discount and raises the warning;
            // in the first pass no alert shows and this returns null.
            takeAlert() // the per-item/on-total warning of the second set
            save(screen)
            // Yes and No are stored as the strings "true" and "false".
            assertEquals(stored, keys.map { group("quotation")[it].asString })
            // Reopening reads the stored values back into the labels.
            screen = open(quotation)
            assertEquals(choices, texts(screen, *labels))
        }
    }

    /** Load (defaults and stored values), edit through rows and sheets, save, check the server, reopen, Up. */
    private fun roundTrip(s: Screen) {
        // Removes the prefix, number and top message so the load defaults show, and sets every
        // other key to a known value.
        host.edit {
            business().apply { remove("${s.key}Prefix"); remove("${s.key}Number") }
            group(s.group).apply {
                addProperty("discount_settings", "no_discount"); addProperty("tax_settings", "no_tax")
                addProperty("is_display_hsn_code", "false"); addProperty("is_display_bank_details", "false")
                addProperty("tax_rate_on_total", "3"); addProperty("bottom_message", "Bye"); remove("top_message")
            }
        }
        host.signIn("admin-token")
        var screen = open(s)
        // The first nine entries follow the form's fields; the last three are fixed heading
        // labels.
        assertEquals(listOf(s.prefix, s.number, "No Discount", "No Tax", "3", "No", "No", s.top, "Bye",
            "GST Display", "GST (IN %)", "Product HSN Display"), form(screen))
        // Hidden because the stored tax setting is no_tax.
        assertFalse(screen.findViewById<View>(R.id.llTaxInPer).isShown)

        type(screen, R.id.inputPrefixNumber, "RT-")
        type(screen, R.id.inputSerialNumber, "42")
        type(screen, R.id.inputTopMessage, "Hello\nthere")
        pick(screen, R.id.llDiscountType, "Per Item")
        pick(screen, R.id.llTaxType, "On Total")
        // Set directly because the row is visible only after On Total tax is chosen.
        screen.findViewById<EditText>(R.id.inputTaxInPer).setText("7.5")
        pick(screen, R.id.llProductHsnType, "Yes")
        pick(screen, R.id.llBankInfoDisplayType, "Yes")
        assertEquals(listOf("Per Item", "On Total", "Yes", "Yes"), texts(screen, R.id.labelSelectedDiscountType,
            R.id.labelSelectedTaxType, R.id.labelSelectedProductHsnType, R.id.labelSelectedBankInfoDisplayType))
        save(screen)

        // The prefix and number live on the business object under the stem, for example piPrefix
        // and piNumber for the proforma screen.
        assertEquals(listOf("RT-", "42"), listOf("Prefix", "Number").map { business()["${s.key}$it"].asString })
        val g = group(s.group)
        assertEquals(listOf("per_item", "on_total", "7.5", "true", "true", "Hello\nthere", "Bye"),
            listOf("discount_settings", "tax_settings", "tax_rate_on_total", "is_display_hsn_code",
                "is_display_bank_details", "top_message", "bottom_message").map { g[it].asString })

        screen = open(s)
        assertEquals(listOf("RT-", "42", "Per Item", "On Total", "7.5", "Yes", "Yes", "Hello\nthere", "Bye",
            "GST Display", "GST (IN %)", "Product HSN Display"), form(screen))
        assertTrue(screen.findViewById<View>(R.id.llTaxInPer).isShown)

        // An unsaved edit followed by Up closes the screen, and the server keeps "RT-", so Up
        // discards edits.
        screen.findViewById<EditText>(R.id.inputPrefixNumber).setText("UP-")
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
        assertEquals("RT-", business()["${s.key}Prefix"].asString)
    }

    /** Clicks the screen's row in the settings menu and launches the started intent; waits for its fetch. */
    private fun open(s: Screen): AppCompatActivity {
        // The first call builds the menu, stores it, and waits until its fetch fills the settings
        // cache.
        val menu = menu ?: Robolectric.buildActivity(SettingOptionsActivity::class.java).setup().get()
            .also { menu = it; waitUntil { app.cache.settingsMap != null } }
        val row = menu.findViewById<View>(s.row)
        assertTrue(row.isShown)
        // Keeps the current map's reference so the wait below can tell when the screen's own fetch
        // replaces it.
        val cached = app.cache.settingsMap
        row.performClick()
        // nextStartedActivity removes the intent it returns, so each open sees only the intent
        // from this click.
        val intent = shadowOf(menu).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        val screen = Robolectric.buildActivity(cls, intent).setup().get()
        // A different map object means the screen's fetch succeeded; a snackbar means it failed
        // and left the cache as it was.
        waitUntil { app.cache.settingsMap !== cached || snackbars(screen).isNotEmpty() }
        return screen
    }

    /** Taps the field's row: the field gets the focus, the caret goes to the end and the keyboard opens. */
    private fun type(screen: AppCompatActivity, inputId: Int, text: String) {
        val input = screen.findViewById<EditText>(inputId)
        val imm = screen.getSystemService(InputMethodManager::class.java)
        // Hiding the keyboard and moving the caret to the start first proves that the row tap
        // itself gives focus, moves the caret to the end, and shows the keyboard.
        imm.hideSoftInputFromWindow(input.windowToken, 0)
        input.setSelection(0)
        (input.parent as View).performClick()
        assertTrue(input.hasFocus())
        assertEquals(input.text.length, input.selectionStart)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        input.setText(text)
    }

    /** Taps a row twice (one sheet opens), taps the option: its text goes into the row and the sheet closes. */
    private fun pick(screen: AppCompatActivity, row: Int, option: String) {
        // Two taps with idling between them check that a second tap does not stack a second sheet;
        // exactly one is expected.
        repeat(2) { screen.findViewById<View>(row).performClick(); idle() }
        val sheets = screen.supportFragmentManager.fragments.filterIsInstance<BaseBottomSheet>()
        assertEquals(1, sheets.size)
        views(sheets[0].requireView()).filterIsInstance<TextView>()
            .single { it.text.toString() == option && it.hasOnClickListeners() }.performClick()
        idle()
        assertTrue(screen.supportFragmentManager.fragments.none { it is BaseBottomSheet })
    }

    /** Saves; the server's message shows and the screen closes when it times out. */
    private fun save(screen: AppCompatActivity) {
        screen.findViewById<View>(R.id.btnSave).performClick()
        // The success snackbar shows before the screen closes.
        waitUntil { "Settings saved" in snackbars(screen) }
        assertFalse(screen.isFinishing)
        // Idles at most four 5-second steps, 20 seconds in all, and stops once the screen is
        // finishing.
        repeat(4) { if (!screen.isFinishing) idleSeconds(5) }
        assertTrue(screen.isFinishing)
    }

    /** The message of the showing alert (then dismissed with its button), or null. */
    private fun takeAlert(): String? {
        // Only the latest dialog counts, and only while it is showing, so an alert already
        // dismissed reads as null.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } ?: return null
        val message = shadowOf(dialog).message.toString()
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return message
    }

    /**
     * The order matches the lists asserted in roundTrip.
     */
    private fun form(screen: AppCompatActivity) = texts(screen, R.id.inputPrefixNumber, R.id.inputSerialNumber,
        R.id.labelSelectedDiscountType, R.id.labelSelectedTaxType, R.id.inputTaxInPer, R.id.labelSelectedProductHsnType,
        R.id.labelSelectedBankInfoDisplayType, R.id.inputTopMessage, R.id.inputBottomMessage, R.id.labelTax,
        R.id.labelTaxInPer, R.id.labelProductHsn)

    private fun texts(screen: AppCompatActivity, vararg ids: Int) =
        ids.map { screen.findViewById<TextView>(it).text.toString() }

    /**
     * Collects every snackbar text under the content view, in view order.
     */
    private fun snackbars(screen: AppCompatActivity) = views(screen.findViewById(android.R.id.content))
        .filter { it.id == com.google.android.material.R.id.snackbar_text }.map { (it as TextView).text.toString() }

    /**
     * Walks the view tree depth first, with each parent listed before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * host.edit serves as a read here, returning the business object from the server state.
     */
    private fun business(): JsonObject = host.edit { getAsJsonObject("business") }
    private fun group(name: String): JsonObject =
        host.edit { getAsJsonObject("settings").getAsJsonObject(name) }
    /**
     * Advances the main looper's clock by s seconds and runs the delayed tasks that fall due.
     */
    private fun idleSeconds(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
}
