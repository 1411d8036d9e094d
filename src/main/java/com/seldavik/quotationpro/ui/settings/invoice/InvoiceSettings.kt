/*
 * Activity that loads a business's invoice settings, shows them in text fields and bottom-sheet
 * pickers, and sends the edited values back as a flat string map. onCreate wires the view model,
 * click listeners and observers before asking the view model for the settings. Every result that
 * carries data is rendered by updateUI. Each picker choice lives only as the text of its label.
 * Save reads those labels, converts them back to parameter values through DiscountType, TaxType,
 * DisplayHSNCode and DisplayBankInfo, and calls updateSettings. A successful update shows a
 * snackbar, and the screen closes only when that snackbar times out.
 */
package com.seldavik.quotationpro.ui.settings.invoice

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
import com.seldavik.quotationpro.databinding.ActivityInvoiceSettingsBinding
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
import com.seldavik.quotationpro.utils.GSTUtils
import com.seldavik.quotationpro.utils.InvoiceUtils
import com.seldavik.quotationpro.utils.LocaleUtil
import com.seldavik.quotationpro.utils.extension.gone
import com.seldavik.quotationpro.utils.extension.showCustomAlert
import com.seldavik.quotationpro.utils.extension.showKeyboard
import com.seldavik.quotationpro.utils.extension.toEditable
import com.seldavik.quotationpro.utils.extension.visible
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injection is needed here so the viewModels delegate below can build the injected
 * InvoiceSettingsViewModel.
 */
@AndroidEntryPoint
class InvoiceSettings :
    BaseActivity<ActivityInvoiceSettingsBinding>() {

    companion object {
        /**
         * The intent carries no extras because the screen fetches its own settings when it is
         * created.
         */
        fun getStartIntent(context: Context): Intent {
            return Intent(context, InvoiceSettings::class.java)
        }
    }

    /**
     * Each sheet is kept in a field for two reasons: a second tap while the sheet is showing
     * returns early, and the option listeners inside the sheet can dismiss it.
     */
    private var discountTypeSheet: BaseBottomSheet? = null
    private var taxTypeSheet: BaseBottomSheet? = null
    private var productHsnDisplaySheet: BaseBottomSheet? = null
    private var bankInfoDisplaySheet: BaseBottomSheet? = null

    /**
     * The view model is scoped to this activity, so it and its LiveData results survive
     * configuration changes.
     */
    private val invoiceSettingsViewModel by viewModels<InvoiceSettingsViewModel>()

    /**
     * Every view access in this class goes through the binding returned here.
     */
    override fun createBinding(): ActivityInvoiceSettingsBinding {
        return ActivityInvoiceSettingsBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        setupViewModel()
        bindClickEvents()
        subscribeObserver()
        // The fetch runs last, after the observers exist, so the first settings result is
        // rendered.
        invoiceSettingsViewModel.fetchBusinessSettings()
    }

    private fun setupActionBar() {
        // The title string is passed through LocaleUtil.translate before display.
        supportActionBar?.apply {
            title =
                LocaleUtil.translate(getString(R.string.invoice_settings_actionbar_title))
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViewModel() {
        // The layout's data-binding expressions read from the view model, and the lifecycle owner
        // lets its LiveData drive those bindings.
        binding.viewModel = invoiceSettingsViewModel
        binding.lifecycleOwner = this
    }

    private fun bindClickEvents() {
        // Keep the scrolling parent from stealing touches while the message field scrolls
        binding.inputTopMessage.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            // Masking with ACTION_MASK removes the pointer-index bits, so the release is
            // recognised on any gesture. Returning false below lets the EditText still handle the
            // touch itself, for scrolling and cursor placement.
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
        binding.inputBottomMessage.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }
        // Tapping anywhere on a row focuses its field, puts the cursor after the existing text and
        // opens the keyboard. The serial, top-message and bottom-message rows follow the same
        // pattern.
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
        binding.llDiscountType.setOnClickListener {
            showDiscountTypeSheet()
        }

        binding.llTaxType.setOnClickListener {
            showTaxTypeSheet()
        }

        binding.llProductHsnType.setOnClickListener {
            showProductHsnDisplaySheet()
        }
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
        binding.llBankInfoDisplayType.setOnClickListener {
            showBankInfoDisplaySheet()
        }
        binding.btnSave.setOnClickListener {
            // The GST check runs only when the trimmed tax label matches the per-item or on-total
            // display value. With no tax selected the check is skipped, and saving goes ahead.
            if (binding.labelSelectedTaxType.text.toString()
                    .trim() == TaxType.PER_ITEM.displayValue || binding.labelSelectedTaxType.text.toString()
                    .trim() == TaxType.ON_TOTAL.displayValue
            ) {
                if (GSTUtils.isGSTNumberRequiredForAuthUser()) {
                    showGSTNumberRequiredAlert()
                    return@setOnClickListener
                }
            }

            // Empty or non-numeric text parses to null and counts as 0, so it passes. For example,
            // "150" becomes 150f, which is over 100, so the alert shows and nothing is sent; "100"
            // passes.
            if ((binding.inputTaxInPer.text.toString().toFloatOrNull() ?: 0f) > 100f) {
                showTaxPercentageValidationAlertDialog()
                return@setOnClickListener
            }

            // The map holds group and businessId plus keys in the bracketed settings[...] form. If
            // there is no session data, the safe-call chain yields null and toString() sends the
            // text "null".
            val map = hashMapOf<String, String?>()
            map["group"] = "invoice"
            map["businessId"] =
                sessionManager.sessionState.value?.data?.businessId.toString()
            map["settings[invoicePrefix]"] =
                binding.inputPrefixNumber.text.toString()
            map["settings[invoiceNumber]"] =
                binding.inputSerialNumber.text.toString()
            // The label text is the only record of the chosen discount, so it is converted back to
            // the parameter value expected by the update call.
            map["settings[discount_settings]"] =
                DiscountType.convertDisplayToParamValue(
                    binding.labelSelectedDiscountType.text.toString()
                )
            map["settings[tax_settings]"] =
                TaxType.convertDisplayToParamValue(binding.labelSelectedTaxType.text.toString())
            // These converters may yield null. The ?.toString() then leaves the map value null
            // instead of turning it into text.
            map["settings[is_display_hsn_code]"] =
                DisplayHSNCode.convertDisplayToParamValue(
                    binding.labelSelectedProductHsnType.text?.toString()
                )?.toString()
            map["settings[top_message]"] = binding.inputTopMessage.text.toString()
            map["settings[bottom_message]"] =
                binding.inputBottomMessage.text.toString()
            map["settings[is_display_bank_details]"] =
                DisplayBankInfo.convertDisplayToParamValue(
                    binding.labelSelectedBankInfoDisplayType.text.toString()
                )?.toString()
            // The rate is sent as raw text whatever tax type is chosen. The only check on it is
            // the earlier over-100 test.
            map["settings[tax_rate_on_total]"] =
                binding.inputTaxInPer.text.toString()
            invoiceSettingsViewModel.updateSettings(map)
        }
    }

    private fun subscribeObserver() {
        // LOADING, SUCCESS and ERROR all render any data the result carries, so earlier data can
        // appear while loading or after a failure. ERROR also shows a snackbar.
        invoiceSettingsViewModel.businessSettingsResult.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    it.data?.let { settingsMap ->
                        updateUI(settingsMap)
                    }
                }
                Status.SUCCESS -> {
                    it.data?.let { settingsMap ->
                        updateUI(settingsMap)
                    }
                }
                Status.ERROR -> {
                    it.data?.let { settingsMap ->
                        updateUI(settingsMap)
                    }
                    showErrorMessage(
                        message = it.message,
                        error = it.error,
                        bottomMargin = 60f
                    )
                }
            }
        }

        // Inside let, it refers to the result's data, so the success message comes from that data
        // object. The callback field decides whether the screen closes. LOADING is ignored here.
        invoiceSettingsViewModel.updateSettingsResult.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    it.data?.let {
                        showSuccessMessage(
                            message = it.message,
                            bottomMargin = 60f,
                            callback = callback
                        )
                    }
                }
                Status.ERROR -> {
                    showErrorMessage(
                        message = it.message,
                        error = it.error,
                        bottomMargin = 60f
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Most fields are first set to a default and then overwritten when a value exists, so a later
     * emission without that value does not leave a stale one. The defaults are "INV-" for the
     * prefix, "1" for the serial and empty for both messages. Prefix and number come from the
     * map's business. The other values come from InvoiceUtils, and the discount and tax labels are
     * left as they were when unavailable.
     */
    private fun updateUI(settingsMap: SettingsMap) {
        binding.inputPrefixNumber.setText("INV-".toEditable())
        if (settingsMap.business?.invoicePrefix != null)
            binding.inputPrefixNumber.setText(settingsMap.business?.invoicePrefix?.toEditable())
        binding.inputSerialNumber.setText("1".toEditable())
        if (settingsMap.business?.invoiceNumber != null)
            binding.inputSerialNumber.setText(settingsMap.business?.invoiceNumber?.toString()
                ?.toEditable())
        if (InvoiceUtils.isDiscountSettingsAvailable()) {
            binding.labelSelectedDiscountType.setText(
                DiscountType.convertParamToDisplayValue(
                    value = InvoiceUtils.getDiscountSettingsValue()
                )?.toEditable()
            )
        }
        if (InvoiceUtils.isTaxSettingsAvailable()) {
            binding.labelSelectedTaxType.setText(
                TaxType.convertParamToDisplayValue(
                    value = InvoiceUtils.getTaxSettingsValue()
                )?.toEditable()
            )
            // The tax-rate row's visibility changes only inside this branch. When no tax settings
            // are available, the row keeps its current state.
            if (InvoiceUtils.isOnTotalTaxApplied()) {
                binding.llTaxInPer.visible()
            } else {
                binding.llTaxInPer.gone()
            }
        }
        // The rate field is always filled from InvoiceUtils, even when the rate row stays hidden.
        binding.inputTaxInPer.setText(InvoiceUtils.getTaxRateOnTotalTax().toString().toEditable())
        binding.labelSelectedProductHsnType.setText(DisplayHSNCode.getDefaultDisplayValue())
        if (InvoiceUtils.isDisplayHSNCodeKeyAvailable()) {
            binding.labelSelectedProductHsnType.setText(
                DisplayHSNCode.convertParamToDisplayValue(
                    InvoiceUtils.getDisplayHSNCodeValue()
                )
            )
        }
        binding.labelSelectedBankInfoDisplayType.setText(DisplayBankInfo.getDefaultDisplayValue())
        if (InvoiceUtils.isDisplayBankDetailsKeyAvailable()) {
            binding.labelSelectedBankInfoDisplayType.setText(
                DisplayBankInfo.convertParamToDisplayValue(
                    InvoiceUtils.getDisplayBankDetailsValue()
                )
            )
        }
        binding.inputTopMessage.setText("".toEditable())
        if (InvoiceUtils.isTopMessageKeyAvailable())
            binding.inputTopMessage.setText(InvoiceUtils.getTopMessageValue().toEditable())
        binding.inputBottomMessage.setText("".toEditable())
        if (InvoiceUtils.isBottomMessageKeyAvailable())
            binding.inputBottomMessage.setText(InvoiceUtils.getBottomMessageValue().toEditable())

        // All three labels are built from the InvoiceUtils labels. A tax label X gives "X Display"
        // and "X (IN %)".
        binding.labelTax.text = InvoiceUtils.getTaxLabel() + " Display"
        binding.labelTaxInPer.text = InvoiceUtils.getTaxLabel() + " (IN %)"
        binding.labelProductHsn.text =
            getString(R.string.quotation_settings_hsn_display_label) + " " + InvoiceUtils.getHSNCodeLabel() + " Display"
    }

    /**
     * The guard stops a second discount sheet from stacking over a visible one. Each option copies
     * its own text into the screen label, where save later converts it.
     */
    private fun showDiscountTypeSheet() {
        if (discountTypeSheet?.isVisible == true) return
        discountTypeSheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_discount_type,
            style = R.style.BottomSheetStyle,
            skipCollapsed = true,
            bindingAttached = { _, sheetBinding, _, sheet ->
                sheetBinding as DialogSheetDiscountTypeBinding
                sheetBinding.labelNoDiscount.setOnClickListener {
                    binding.labelSelectedDiscountType.text =
                        sheetBinding.labelNoDiscount.text
                    discountTypeSheet?.dismiss()
                }
                sheetBinding.labelPerItemDiscount.setOnClickListener {
                    binding.labelSelectedDiscountType.text =
                        sheetBinding.labelPerItemDiscount.text
                    discountTypeSheet?.dismiss()
                }
                sheetBinding.labelOnTotalDiscount.setOnClickListener {
                    binding.labelSelectedDiscountType.text =
                        sheetBinding.labelOnTotalDiscount.text
                    discountTypeSheet?.dismiss()
                    // Choosing an on-total discount while per-item tax is selected keeps the
                    // choice but shows a warning. The tax sheet checks the same pair, so the
                    // warning appears whichever is picked second.
                    if (binding.labelSelectedTaxType.text.toString()
                            .trim() == TaxType.PER_ITEM.displayValue
                    ) {
                        showPerItemTaxWithOnTotalDiscountAlertDialog()
                    }
                }
            },
            dismissOnOutsideTouch = true
        ).also {
            it.show(supportFragmentManager, "")
        }
    }

    /**
     * Choosing no tax always applies and hides the rate row. The per-item and on-total options
     * apply only when no GST number is required. Otherwise the alert shows, the label stays
     * unchanged, and the sheet is still dismissed.
     */
    private fun showTaxTypeSheet() {
        if (taxTypeSheet?.isVisible == true) return
        taxTypeSheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_tax_type,
            style = R.style.BottomSheetStyle,
            skipCollapsed = true,
            bindingAttached = { _, sheetBinding, _, sheet ->
                sheetBinding as DialogSheetTaxTypeBinding
                sheetBinding.labelNoTax.setOnClickListener {
                    binding.labelSelectedTaxType.text =
                        sheetBinding.labelNoTax.text
                    binding.llTaxInPer.gone()
                    taxTypeSheet?.dismiss()
                }
                sheetBinding.labelPerItemTax.setOnClickListener {
                    // Per-item tax hides the rate row, since a rate on the total applies only to
                    // the on-total option.
                    if (GSTUtils.isGSTNumberRequiredForAuthUser()) {
                        showGSTNumberRequiredAlert()
                    } else {
                        binding.labelSelectedTaxType.text =
                            sheetBinding.labelPerItemTax.text
                        binding.llTaxInPer.gone()
                        if (binding.labelSelectedDiscountType.text.toString()
                                .trim() == DiscountType.ON_TOTAL.displayValue
                        ) {
                            showPerItemTaxWithOnTotalDiscountAlertDialog()
                        }
                    }
                    taxTypeSheet?.dismiss()
                }
                sheetBinding.labelOnTotalTax.setOnClickListener {
                    if (GSTUtils.isGSTNumberRequiredForAuthUser()) {
                        showGSTNumberRequiredAlert()
                    } else {
                        binding.labelSelectedTaxType.text =
                            sheetBinding.labelOnTotalTax.text
                        // Only the on-total choice shows the rate row, which matches the
                        // visibility rule in updateUI.
                        binding.llTaxInPer.visible()
                    }
                    taxTypeSheet?.dismiss()
                }
            },
            dismissOnOutsideTouch = true
        ).also {
            it.show(supportFragmentManager, "")
        }
    }

    /**
     * The option's text is copied as chosen, and DisplayHSNCode maps it back to a parameter when
     * saving.
     */
    private fun showProductHsnDisplaySheet() {
        if (productHsnDisplaySheet?.isVisible == true) return
        productHsnDisplaySheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_product_hsn_display,
            style = R.style.BottomSheetStyle,
            skipCollapsed = true,
            bindingAttached = { _, sheetBinding, _, sheet ->
                sheetBinding as DialogSheetProductHsnDisplayBinding
                sheetBinding.labelYes.setOnClickListener {
                    binding.labelSelectedProductHsnType.text =
                        sheetBinding.labelYes.text
                    productHsnDisplaySheet?.dismiss()
                }
                sheetBinding.labelNo.setOnClickListener {
                    binding.labelSelectedProductHsnType.text =
                        sheetBinding.labelNo.text
                    productHsnDisplaySheet?.dismiss()
                }
            },
            dismissOnOutsideTouch = true
        ).also {
            it.show(supportFragmentManager, "")
        }
    }

    /**
     * This sheet uses the same yes/no pattern, with DisplayBankInfo doing the conversion on save.
     */
    private fun showBankInfoDisplaySheet() {
        if (bankInfoDisplaySheet?.isVisible == true) return
        bankInfoDisplaySheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_bank_info_display,
            style = R.style.BottomSheetStyle,
            skipCollapsed = true,
            bindingAttached = { _, sheetBinding, _, sheet ->
                sheetBinding as DialogSheetBankInfoDisplayBinding
                sheetBinding.labelYes.setOnClickListener {
                    binding.labelSelectedBankInfoDisplayType.text =
                        sheetBinding.labelYes.text
                    bankInfoDisplaySheet?.dismiss()
                }
                sheetBinding.labelNo.setOnClickListener {
                    binding.labelSelectedBankInfoDisplayType.text =
                        sheetBinding.labelNo.text
                    bankInfoDisplaySheet?.dismiss()
                }
            },
            dismissOnOutsideTouch = true
        ).also {
            it.show(supportFragmentManager, "")
        }
    }

    /**
     * The activity finishes only when the success snackbar times out. Dismissal by swipe, action
     * or a newer snackbar keeps the user on this screen.
     */
    val callback: BaseTransientBottomBar.BaseCallback<Snackbar> =
        object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_TIMEOUT) {
                    finish()
                }
            }

            override fun onShown(transientBottomBar: Snackbar?) {
                super.onShown(transientBottomBar)
            }
        }

    /**
     * The alert only informs. It cannot be cancelled by tapping outside, and its button just
     * closes it without reverting the selection.
     */
    private fun showPerItemTaxWithOnTotalDiscountAlertDialog() {
        showCustomAlert(
            context = this,
            title = "Acme Energy",
            message = LocaleUtil.translate(getString(R.string.invoice_settings_per_item_tax_with_on_total_discount_alert_message)),
            isCancelable = false,
            buttonText = LocaleUtil.translate(getString(R.string.invoice_settings_per_item_tax_with_on_total_discount_alert_button)),
            onButtonClickCallback = { dialogInterface, which ->
                dialogInterface.dismiss()
            }
        )
    }

    /**
     * This alert is shown both from save and from the tax sheet whenever a GST number is required.
     * In both places it blocks the taxed choice.
     */
    private fun showGSTNumberRequiredAlert() {
        showCustomAlert(
            context = this,
            title = "Acme Energy",
            message = LocaleUtil.translate(getString(R.string.invoice_settings_gst_number_required_alert_message)),
            isCancelable = false,
            buttonText = LocaleUtil.translate(getString(R.string.invoice_settings_gst_number_required_alert_button)),
            onButtonClickCallback = { dialogInterface, which ->
                dialogInterface.dismiss()
            }
        )
    }

    /**
     * The message starts with the current tax label followed by " (IN %) ", so it names the same
     * field the user edited.
     */
    private fun showTaxPercentageValidationAlertDialog() {
        showCustomAlert(
            context = this,
            title = "Acme Energy",
            message = InvoiceUtils.getTaxLabel() + " (IN %) " + getString(R.string.tax_percentage_validation_message),
            isCancelable = false,
            buttonText = LocaleUtil.translate(getString(R.string.quotation_settings_per_item_tax_with_on_total_discount_alert_button)),
            onButtonClickCallback = { dialogInterface, which ->
                dialogInterface.dismiss()
            }
        )
    }

    /**
     * Up navigation simply finishes the activity, so it returns to whichever screen started it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
