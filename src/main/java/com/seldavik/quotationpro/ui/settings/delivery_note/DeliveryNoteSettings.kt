/*
 * A settings screen that loads a business's delivery-note options, fills a form with them, lets
 * the user change choices through bottom sheets, and posts the edited values back as a flat form
 * map. onCreate sets up the action bar, data binding, click listeners and LiveData observers
 * before it starts the fetch, so every fetch result reaches updateUI. Option choices are held only
 * as the display text of labels, and on save the DiscountType, TaxType, DisplayHSNCode and
 * DisplayBankInfo converters turn that text back into parameter values. A successful save closes
 * the screen once its snackbar times out.
 */
package com.seldavik.quotationpro.ui.settings.delivery_note

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.data.model.local.business.SettingsMap
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.databinding.ActivityDeliveryNoteSettingsBinding
import com.seldavik.quotationpro.databinding.DialogSheetBankInfoDisplayBinding
import com.seldavik.quotationpro.databinding.DialogSheetDiscountTypeBinding
import com.seldavik.quotationpro.databinding.DialogSheetProductHsnDisplayBinding
import com.seldavik.quotationpro.databinding.DialogSheetTaxTypeBinding
import com.seldavik.quotationpro.ui.base.BaseActivity
import com.seldavik.quotationpro.ui.base.BaseBottomSheet
import com.seldavik.quotationpro.ui.settings.DiscountType
import com.seldavik.quotationpro.ui.settings.DisplayBankInfo
import com.seldavik.quotationpro.ui.settings.DisplayHSNCode
import com.seldavik.quotationpro.ui.settings.TaxType
import com.seldavik.quotationpro.utils.DeliveryNoteUtils
import com.seldavik.quotationpro.utils.GSTUtils
import com.seldavik.quotationpro.utils.LocaleUtil
import com.seldavik.quotationpro.utils.extension.gone
import com.seldavik.quotationpro.utils.extension.showCustomAlert
import com.seldavik.quotationpro.utils.extension.showKeyboard
import com.seldavik.quotationpro.utils.extension.toEditable
import com.seldavik.quotationpro.utils.extension.visible
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DeliveryNoteSettings : BaseActivity<ActivityDeliveryNoteSettingsBinding>() {

    /**
     * Scoped to this activity by the viewModels delegate, so it outlives configuration changes and
     * keeps its LiveData results across them.
     */
    private val deliveryNoteSettingsViewModel by viewModels<DeliveryNoteSettingsViewModel>()

    /**
     * Each sheet field stays null until its sheet is first opened. It is then replaced on every
     * open and read by the isVisible guard that blocks a second copy.
     */
    private var discountTypeSheet: BaseBottomSheet? = null
    private var taxTypeSheet: BaseBottomSheet? = null
    private var productHsnDisplaySheet: BaseBottomSheet? = null
    private var bankInfoDisplaySheet: BaseBottomSheet? = null

    companion object {

        /**
         * The intent carries no extras; the screen gets all its data from the view model's fetch.
         */
        fun getStartIntent(context: Context): Intent {
            return Intent(context, DeliveryNoteSettings::class.java)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        setupViewModel()
        bindClickEvents()
        subscribeObserver()
        // Started last, after the observers are attached; its results arrive through
        // businessSettingsResult.
        deliveryNoteSettingsViewModel.fetchBusinessSettings()
    }

    private fun setupActionBar() {
        supportActionBar?.also {
            it.title = LocaleUtil.translate(getString(R.string.delivery_note_settings_actionbar_title))
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViewModel() {
        // The layout's expressions read viewModel, and the lifecycleOwner lets LiveData used in
        // the layout refresh the views.
        binding.viewModel = deliveryNoteSettingsViewModel
        binding.lifecycleOwner = this
    }

    private fun bindClickEvents() {

        // Let the multi-line message fields scroll without the parent stealing the touch
        binding.inputTopMessage.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Masking with ACTION_MASK drops the pointer-index bits, so the action compares
            // correctly during multi-touch. Only ACTION_UP hands touch control back to the parent.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event unconsumed, so the EditText still scrolls and
            // places its cursor normally.
            false
        }

        binding.inputBottomMessage.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        // Tapping the whole row focuses its field, puts the cursor after the last character and
        // opens the keyboard. The serial, top-message and bottom-message rows below work the same
        // way.
        binding.llPrefixNumber.setOnClickListener {
            binding.inputPrefixNumber.requestFocus()
            binding.inputPrefixNumber.setSelection(binding.inputPrefixNumber.text.length)
            binding.inputPrefixNumber.showKeyboard()
        }

        binding.llSerialNumber.setOnClickListener {
            binding.inputSerialNumber.requestFocus()
            binding.inputSerialNumber.setSelection(binding.inputSerialNumber.text.length)
            binding.inputSerialNumber.showKeyboard()
        }

        binding.llDiscountType.setOnClickListener { showDiscountTypeSheet() }
        binding.llTaxType.setOnClickListener { showTaxTypeSheet() }
        binding.llProductHsnType.setOnClickListener { showProductHsnDisplaySheet() }

        binding.llInvoiceTopMessage.setOnClickListener {
            binding.inputTopMessage.requestFocus()
            binding.inputTopMessage.setSelection(binding.inputTopMessage.text.length)
            binding.inputTopMessage.showKeyboard()
        }

        binding.llInvoiceBottomMessage.setOnClickListener {
            binding.inputBottomMessage.requestFocus()
            binding.inputBottomMessage.setSelection(binding.inputBottomMessage.text.length)
            binding.inputBottomMessage.showKeyboard()
        }

        binding.llBankInfoDisplayType.setOnClickListener { showBankInfoDisplaySheet() }

        binding.btnSave.setOnClickListener {
            // Values are nullable because the converters below may return null; the keys use the
            // bracketed settings[...] form expected by updateSettings' caller.
            val fieldMap = hashMapOf<String, String?>()
            fieldMap["group"] = "delivery_note"
            // Kotlin's toString on a null receiver gives the text "null", which is what is sent
            // when the session holds no data.
            fieldMap["businessId"] = sessionManager.sessionState.value?.data?.businessId.toString()

            fieldMap["settings[dnPrefix]"] = binding.inputPrefixNumber.text.toString()
            fieldMap["settings[dnNumber]"] = binding.inputSerialNumber.text.toString()
            // The conversion starts from the label's visible text, so the label must hold exactly
            // a DiscountType display value for the match to succeed.
            fieldMap["settings[discount_settings]"] = DiscountType.convertDisplayToParamValue(binding.labelSelectedDiscountType.text.toString())
            fieldMap["settings[tax_settings]"] = TaxType.convertDisplayToParamValue(binding.labelSelectedTaxType.text.toString())
            // The safe calls keep a failed conversion as a null map value instead of the text
            // "null".
            fieldMap["settings[is_display_hsn_code]"] = DisplayHSNCode.convertDisplayToParamValue(binding.labelSelectedProductHsnType.text?.toString())?.toString()
            fieldMap["settings[top_message]"] = binding.inputTopMessage.text.toString()
            fieldMap["settings[bottom_message]"] = binding.inputBottomMessage.text.toString()
            fieldMap["settings[is_display_bank_details]"] = DisplayBankInfo.convertDisplayToParamValue(binding.labelSelectedBankInfoDisplayType.text.toString())?.toString()
            // The tax rate is sent whatever the tax type, even when its row is hidden.
            fieldMap["settings[tax_rate_on_total]"] = binding.inputTaxInPer.text.toString()

            deliveryNoteSettingsViewModel.updateSettings(fieldMap)
        }
    }

    private fun subscribeObserver() {
        // LOADING and ERROR results that carry data are rendered the same way as SUCCESS, so any
        // data supplied with them shows in the form.
        deliveryNoteSettingsViewModel.businessSettingsResult.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    it.data?.let {
                        updateUI(it)
                    }
                }
                Status.SUCCESS -> {
                    it.data?.let {
                        updateUI(it)
                    }
                }
                Status.ERROR -> {
                    it.data?.let {
                        updateUI(it)
                    }
                    // The error message is shown after any data has been rendered.
                    showErrorMessage(message = it.message, error = it.error, bottomMargin = 60f)
                }
            }
        }

        // LOADING is ignored here. On success the snackbar gets the callback below, so the screen
        // closes when the message times out.
        deliveryNoteSettingsViewModel.updateSettingsResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> it.data?.let { data ->
                    showSuccessMessage(data.message, bottomMargin = 60f, callback = callback)
                }
                Status.ERROR -> {
                    showErrorMessage(message = it.message, error = it.error, bottomMargin = 60f)
                }
                else -> {}
            }
        }

    }

    /**
     * The prefix and number come from the passed data, but every other field is read from
     * DeliveryNoteUtils. Most fields are first reset to a default and then overwritten when a
     * stored value exists, so a refill leaves no stale text.
     */
    private fun updateUI(data: SettingsMap) {

        binding.inputPrefixNumber.setText("DN-".toEditable())
        if (data.business?.dnPrefix != null) {
            binding.inputPrefixNumber.setText(data.business?.dnPrefix?.toEditable())
        }

        // Worked example: with dnNumber null the field shows "1"; with dnNumber 42 it shows "42".
        binding.inputSerialNumber.setText("1".toEditable())
        if (data.business?.dnNumber != null) {
            binding.inputSerialNumber.setText(data.business?.dnNumber?.toString()?.toEditable())
        }

        // If no discount setting exists, the label is left as it was, either its layout text or a
        // previous choice.
        if (DeliveryNoteUtils.isDiscountSettingsAvailable) {
            binding.labelSelectedDiscountType.text = DiscountType.convertParamToDisplayValue(DeliveryNoteUtils.getDiscountSettingsValue())?.toEditable()
        }

        // The tax label and the visibility of the percent row change only when a tax setting
        // exists. When on-total tax is applied the row is shown, otherwise it is hidden.
        if (DeliveryNoteUtils.isTaxSettingsAvailable) {
            binding.labelSelectedTaxType.text = TaxType.convertParamToDisplayValue(DeliveryNoteUtils.getTaxSettingsValue())?.toEditable()
            if (DeliveryNoteUtils.isOnTotalTaxApplied()) {
                binding.llTaxInPer.visible()
            }
            else binding.llTaxInPer.gone()
        }

        // Written on every call whatever the tax type; a later save sends whatever this field then
        // holds.
        binding.inputTaxInPer.setText(DeliveryNoteUtils.taxRateOnTotalTax.toString().toEditable())

        binding.labelSelectedProductHsnType.text = DisplayHSNCode.getDefaultDisplayValue()
        if (DeliveryNoteUtils.isDisplayHSNCodeKeyAvailable()) {
            binding.labelSelectedProductHsnType.text = DisplayHSNCode.convertParamToDisplayValue(DeliveryNoteUtils.getDisplayHSNCodeValue())
        }

        binding.labelSelectedBankInfoDisplayType.text = DisplayBankInfo.getDefaultDisplayValue()
        if (DeliveryNoteUtils.isDisplayBankDetailsKeyAvailable()) {
            binding.labelSelectedBankInfoDisplayType.text = DisplayBankInfo.convertParamToDisplayValue(DeliveryNoteUtils.getDisplayBankDetailsValue())
        }

        binding.inputTopMessage.setText("".toEditable())
        if (DeliveryNoteUtils.isTopMessageKeyAvailable()) {
            binding.inputTopMessage.setText(DeliveryNoteUtils.getTopMessageValue().toEditable())
        }

        binding.inputBottomMessage.setText("".toEditable())
        if (DeliveryNoteUtils.isBottomMessageKeyAvailable()) {
            binding.inputBottomMessage.setText(DeliveryNoteUtils.getBottomMessageValue().toEditable())
        }

        // With a taxLabel of "GST", these read "GST Display" and "GST (IN %)".
        binding.labelTax.text = DeliveryNoteUtils.taxLabel + " Display"
        binding.labelTaxInPer.text = DeliveryNoteUtils.taxLabel + " (IN %)"
        binding.labelProductHsn.text = getString(R.string.quotation_settings_hsn_display_label) + " " + DeliveryNoteUtils.HSNCodeLabel + " Display"
    }

    private fun showDiscountTypeSheet() {
        // isVisible is the fragment's flag, so a tap while the sheet is on screen does nothing.
        if (discountTypeSheet?.isVisible == true) return

        // Inside this lambda, binding is the sheet's own binding and this.binding is the
        // activity's. Each choice copies the tapped option's text into the activity label.
        discountTypeSheet = BaseBottomSheet(layoutResId = R.layout.dialog_sheet_discount_type, style = R.style.BottomSheetStyle, dismissOnOutsideTouch = true, bindingAttached = { _, binding, _, _ ->
            (binding as DialogSheetDiscountTypeBinding).also {
                it.labelNoDiscount.setOnClickListener {
                    this.binding.labelSelectedDiscountType.text = binding.labelNoDiscount.text
                    discountTypeSheet?.dismiss()
                }

                it.labelPerItemDiscount.setOnClickListener {
                    this.binding.labelSelectedDiscountType.text = binding.labelPerItemDiscount.text
                    discountTypeSheet?.dismiss()
                }

                it.labelOnTotalDiscount.setOnClickListener {
                    this.binding.labelSelectedDiscountType.text = binding.labelOnTotalDiscount.text
                    discountTypeSheet?.dismiss()

                    // Picking an on-total discount while per-item tax is selected keeps the choice
                    // and only shows an explanatory alert.
                    val selectedTaxType = this.binding.labelSelectedTaxType.text.toString().trim()
                    if (selectedTaxType == TaxType.PER_ITEM.displayValue) {
                        showPerItemTaxWithOnTotalDiscountAlertDialog()
                    }

                }

            }
        }, skipCollapsed = true)
        // An empty tag is used, so the sheet cannot be found later by tag.
        discountTypeSheet?.show(supportFragmentManager, "")
    }

    private fun showTaxTypeSheet() {
        if (taxTypeSheet?.isVisible == true) return

        taxTypeSheet = BaseBottomSheet(layoutResId = R.layout.dialog_sheet_tax_type, style = R.style.BottomSheetStyle, dismissOnOutsideTouch = true, bindingAttached = { _, binding, _, _ ->
            (binding as DialogSheetTaxTypeBinding).also {

                // Choosing no tax hides the percent row, since no on-total rate applies.
                it.labelNoTax.setOnClickListener {
                    this.binding.labelSelectedTaxType.text = binding.labelNoTax.text
                    this.binding.llTaxInPer.gone()
                    taxTypeSheet?.dismiss()
                }

                it.labelPerItemTax.setOnClickListener {
                    // When a GST number is required, only the alert is shown and the current tax
                    // label stays unchanged, but the sheet still closes below.
                    if (GSTUtils.isGSTNumberRequiredForAuthUser()) {
                        showGSTNumberRequiredAlert()
                    }
                    else {
                        this.binding.labelSelectedTaxType.text = binding.labelPerItemTax.text
                        this.binding.llTaxInPer.gone()

                        val selectedDiscountType = this.binding.labelSelectedDiscountType.text.toString().trim()
                        // This mirrors the check in the discount sheet, so the alert appears
                        // whichever of the two clashing choices is made second.
                        if (selectedDiscountType == DiscountType.ON_TOTAL.displayValue) {
                            showPerItemTaxWithOnTotalDiscountAlertDialog()
                        }

                    }
                    taxTypeSheet?.dismiss()
                }

                it.labelOnTotalTax.setOnClickListener {
                    if (GSTUtils.isGSTNumberRequiredForAuthUser()) {
                        showGSTNumberRequiredAlert()
                    }
                    else {
                        this.binding.labelSelectedTaxType.text = binding.labelOnTotalTax.text
                        // Only on-total tax shows the percent row; the other two tax options hide
                        // it.
                        this.binding.llTaxInPer.visible()
                    }
                    taxTypeSheet?.dismiss()
                }

            }
        }, skipCollapsed = true)
        taxTypeSheet?.show(supportFragmentManager, "")
    }

    private fun showProductHsnDisplaySheet() {
        if (productHsnDisplaySheet?.isVisible == true) return

        productHsnDisplaySheet = BaseBottomSheet(layoutResId = R.layout.dialog_sheet_product_hsn_display, style = R.style.BottomSheetStyle, dismissOnOutsideTouch = true, bindingAttached = { _, binding, _, _ ->
            (binding as DialogSheetProductHsnDisplayBinding).also {
                // Yes and No copy their own text into the HSN label, which the save step turns
                // back into a parameter.
                it.labelYes.setOnClickListener {
                    this.binding.labelSelectedProductHsnType.text = binding.labelYes.text
                    productHsnDisplaySheet?.dismiss()
                }

                it.labelNo.setOnClickListener {
                    this.binding.labelSelectedProductHsnType.text = binding.labelNo.text
                    productHsnDisplaySheet?.dismiss()
                }
            }
        }, skipCollapsed = true)
        productHsnDisplaySheet?.show(supportFragmentManager, "")
    }

    private fun showBankInfoDisplaySheet() {
        if (bankInfoDisplaySheet?.isVisible == true) return

        bankInfoDisplaySheet = BaseBottomSheet(layoutResId = R.layout.dialog_sheet_bank_info_display, style = R.style.BottomSheetStyle, dismissOnOutsideTouch = true, bindingAttached = { _, binding, _, _ ->
            (binding as DialogSheetBankInfoDisplayBinding).also {
                // The same Yes and No pattern as the HSN sheet, written into the bank-details
                // label.
                it.labelYes.setOnClickListener {
                    this.binding.labelSelectedBankInfoDisplayType.text = binding.labelYes.text
                    bankInfoDisplaySheet?.dismiss()
                }

                it.labelNo.setOnClickListener {
                    this.binding.labelSelectedBankInfoDisplayType.text = binding.labelNo.text
                    bankInfoDisplaySheet?.dismiss()
                }
            }
        }, skipCollapsed = true)
        bankInfoDisplaySheet?.show(supportFragmentManager, "")
    }

    /**
     * A non-cancelable notice whose only button closes it; it changes no selection.
     */
    private fun showPerItemTaxWithOnTotalDiscountAlertDialog() {
        showCustomAlert(
            context = this@DeliveryNoteSettings,
            title = "Example Business",
            message = LocaleUtil.translate(getString(R.string.delivery_note_settings_per_item_tax_with_on_total_discount_alert_message)),
            isCancelable = false,
            buttonText = LocaleUtil.translate(getString(R.string.delivery_note_settings_per_item_tax_with_on_total_discount_alert_button)),
            { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
        )
    }

    /**
     * Shown in place of applying a tax choice; closing it leaves the previous tax selection in
     * effect.
     */
    private fun showGSTNumberRequiredAlert() {
        showCustomAlert(
            context = this@DeliveryNoteSettings,
            title = "Example Business",
            message = LocaleUtil.translate(getString(R.string.delivery_note_settings_gst_number_required_alert_message)),
            isCancelable = false,
            buttonText = LocaleUtil.translate(getString(R.string.delivery_note_settings_gst_number_required_alert_button)),
            { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
        )
    }

    // Closes the screen once the success snackbar times out
    val callback = object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        override fun onShown(transientBottomBar: Snackbar?) {
            super.onShown(transientBottomBar)
        }

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            // Only a timeout finishes the screen; a swipe or a manual dismissal keeps it open.
            if (event == DISMISS_EVENT_TIMEOUT) {
                finish()
            }
        }
    }

    /**
     * Up navigation closes the screen without saving the form.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Inflates this screen's layout binding from the activity's layoutInflater.
     */
    override fun createBinding(): ActivityDeliveryNoteSettingsBinding {
        return ActivityDeliveryNoteSettingsBinding.inflate(layoutInflater)
    }
}
