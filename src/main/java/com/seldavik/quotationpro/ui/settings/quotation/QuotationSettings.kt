/*
 * Loads the business's quotation settings, shows them as editable fields and choice labels, and
 * sends the edited values back to the server. onCreate binds the view model, attaches listeners
 * and observers, and then starts the fetch. Every settings result that carries data is passed to
 * updateUI. That method fills fields with defaults and then overrides them with values held in
 * QuotationUtils and the settings map. Choice labels change only through bottom sheets, which copy
 * an option's text into the label. On save, that label text is turned back into parameter values
 * with DiscountType, TaxType, DisplayHSNCode and DisplayBankInfo. A successful update shows a
 * message whose callback closes the screen when the message times out.
 */
package com.seldavik.quotationpro.ui.settings.quotation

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
import com.seldavik.quotationpro.databinding.ActivityQuotationSettingsBinding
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
import com.seldavik.quotationpro.ui.settings.SettingsViewModel
import com.seldavik.quotationpro.utils.LocaleUtil
import com.seldavik.quotationpro.utils.QuotationUtils
import com.seldavik.quotationpro.utils.extension.gone
import com.seldavik.quotationpro.utils.extension.showCustomAlert
import com.seldavik.quotationpro.utils.extension.showKeyboard
import com.seldavik.quotationpro.utils.extension.toEditable
import com.seldavik.quotationpro.utils.extension.visible
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injects this activity, which lets the viewModels() delegate below obtain a
 * SettingsViewModel that may have injected dependencies.
 */
@AndroidEntryPoint
class QuotationSettings : BaseActivity<ActivityQuotationSettingsBinding>() {

    /**
     * The view model is scoped to this activity, so it survives configuration changes, and it
     * supplies both the layout's data binding and the two LiveData results observed below.
     */
    private val settingsViewModel: SettingsViewModel by viewModels()

    /**
     * Each sheet reference is kept for two reasons: its show method can skip building a second
     * sheet while one is visible, and the option handlers can dismiss the sheet that opened them.
     */
    private var discountTypeSheet: BaseBottomSheet? = null
    private var taxTypeSheet: BaseBottomSheet? = null
    private var productHsnDisplaySheet: BaseBottomSheet? = null
    private var bankInfoDisplaySheet: BaseBottomSheet? = null

    companion object {
        /**
         * The intent carries no extras, because the screen fetches its own settings in onCreate.
         */
        fun getStartIntent(
            context: Context
        ): Intent {
            return Intent(context, QuotationSettings::class.java)
        }
    }

    override fun createBinding(): ActivityQuotationSettingsBinding =
        ActivityQuotationSettingsBinding.inflate(layoutInflater)

    // Snack-bar callback: closes the screen once the message times out
    val callback: BaseTransientBottomBar.BaseCallback<Snackbar> =
        object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            // Only onDismissed adds behaviour; this override just defers to the base class.
            override fun onShown(transientBottomBar: Snackbar?) {
                super.onShown(transientBottomBar)
            }

            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                // Only a timeout closes the screen, so a snackbar that is swiped away or dismissed
                // another way leaves the user on the settings page.
                if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_TIMEOUT) {
                    finish()
                }
            }
        }

    /**
     * Binding and observers are set up before fetchBusinessSettings is called, so the LOADING,
     * SUCCESS or ERROR result it posts always finds an observer and a bound layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        setupViewModel()
        bindClickEvents()
        subscribeObserver()

        settingsViewModel.fetchBusinessSettings()
    }

    // setup action bar
    private fun setupActionBar() {
        supportActionBar?.title = LocaleUtil.translate(getString(R.string.quotation_settings_actionbar_title))
        // The up arrow is handled by onSupportNavigateUp, which finishes this activity.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // setup view model
    private fun setupViewModel() {
        // The layout reads from settingsViewModel, and setting lifecycleOwner lets LiveData used
        // in binding expressions refresh the views while the activity is active.
        binding.settingsViewModel = settingsViewModel
        binding.lifecycleOwner = this
    }

    // handle click events
    private fun bindClickEvents() {
        // While a finger is down, the parent is asked not to intercept touches, so a scrolling
        // container does not take the gesture and the multi-line message field can scroll its own
        // text.
        binding.inputTopMessage.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            // ACTION_MASK removes the pointer-index bits, so the check matches the base action. On
            // lift the parent gets interception back for later gestures.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event unconsumed, so the EditText still handles focus,
            // cursor placement and scrolling itself.
            false
        }

        // This is the same scroll handling as the top message field, applied to the bottom
        // message.
        binding.inputBottomMessage.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        // Tapping anywhere on the row focuses the field, puts the cursor after the existing text
        // and opens the keyboard, so the user can type at once.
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

        binding.llQuotationTopMessage.setOnClickListener {
            binding.inputTopMessage.requestFocus()
            binding.inputTopMessage.setSelection(binding.inputTopMessage.text.length)
            binding.inputTopMessage.showKeyboard()
        }

        binding.llQuotationBottomMessage.setOnClickListener {
            binding.inputBottomMessage.requestFocus()
            binding.inputBottomMessage.setSelection(binding.inputBottomMessage.text.length)
            binding.inputBottomMessage.showKeyboard()
        }

        binding.llBankInfoDisplayType.setOnClickListener {
            showBankInfoDisplaySheet()
        }

        // Only a parsable number above 100 blocks saving. For example, "100" passes and "100.5"
        // stops with an alert. Blank or non-numeric text gives null and is sent unchanged.
        binding.btnSave.setOnClickListener {
            val taxInPer = binding.inputTaxInPer.text.toString().toFloatOrNull()
            if (taxInPer != null && taxInPer > 100) {
                showTaxPercentageValidationAlertDialog()
                return@setOnClickListener
            }

            // The map value type is nullable because the HSN and bank conversions can yield null.
            // Keys use the bracketed settings[...] form inside the "quotation" group.
            val params = HashMap<String, String?>()
            params["group"] = "quotation"
            // When the session holds no data, the safe-call chain is null and toString() sends the
            // text "null".
            params["businessId"] =
                sessionManager.sessionState.value?.data?.businessId.toString()
            params["settings[quotationPrefix]"] =
                binding.inputPrefixNumber.text.toString()
            params["settings[quotationNumber]"] =
                binding.inputSerialNumber.text.toString()
            // The conversions read back the label text, so they depend on the label holding
            // exactly a display value written by a sheet option or by updateUI.
            params["settings[discount_settings]"] =
                DiscountType.convertDisplayToParamValue(binding.labelSelectedDiscountType.text.toString())
            params["settings[tax_settings]"] =
                TaxType.convertDisplayToParamValue(binding.labelSelectedTaxType.text.toString())
            // Unlike the discount and tax conversions, this result is converted with ?.toString(),
            // so an unmatched label becomes a null entry in the map.
            params["settings[is_display_hsn_code]"] =
                DisplayHSNCode.convertDisplayToParamValue(binding.labelSelectedProductHsnType.text?.toString())
                    ?.toString()
            params["settings[top_message]"] =
                binding.inputTopMessage.text.toString()
            params["settings[bottom_message]"] =
                binding.inputBottomMessage.text.toString()
            params["settings[is_display_bank_details]"] =
                DisplayBankInfo.convertDisplayToParamValue(binding.labelSelectedBankInfoDisplayType.text.toString())
                    ?.toString()
            // The raw text is sent even when the tax-rate row is hidden because the tax type is
            // not on-total.
            params["settings[tax_rate_on_total]"] =
                binding.inputTaxInPer.text.toString()
            settingsViewModel.updateSettings(params)
        }
    }

    // subscribe observer
    private fun subscribeObserver() {
        // Any status that carries data refreshes the form, so data attached to a LOADING result
        // can fill fields before the fetch finishes. An ERROR result still shows its data and also
        // shows the message near the top.
        settingsViewModel.businessSettingsResult.observe(this) { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    resource.data?.let { settings -> updateUI(settings) }
                }

                Status.SUCCESS -> {
                    resource.data?.let { settings -> updateUI(settings) }
                }

                Status.ERROR -> {
                    resource.data?.let { settings -> updateUI(settings) }
                    showErrorMessage(
                        message = resource.message,
                        error = resource.error,
                        showOnTop = true,
                        topMargin = 60f
                    )
                }

                else -> {}
            }
        }

        // LOADING and other statuses are ignored here. Success passes the snackbar callback, so
        // the activity finishes after the message times out.
        settingsViewModel.updateSettingsResult.observe(this) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    resource.data?.let { data ->
                        showSuccessMessage(
                            message = data.message,
                            showOnTop = true,
                            topMargin = 60f,
                            callback = callback
                        )
                    }
                }

                Status.ERROR -> {
                    showErrorMessage(
                        message = resource.message,
                        error = resource.error,
                        showOnTop = true,
                        topMargin = 60f
                    )
                }

                else -> {}
            }
        }
    }

    // update UI
    private fun updateUI(settingsMap: SettingsMap) {
        // Each value is first reset to its default and then overwritten when the server has one.
        // If business is null, for example, the prefix shows "Quote-" and the serial number shows
        // "1", replacing anything the user typed.
        binding.inputPrefixNumber.setText("Quote-".toEditable())
        settingsMap.business?.let { quotation ->
            quotation.quotationPrefix?.let {
                binding.inputPrefixNumber.setText(it.toEditable())
            }
        }

        binding.inputSerialNumber.setText("1".toEditable())
        settingsMap.business?.let { quotation ->
            quotation.quotationNumber?.let {
                binding.inputSerialNumber.setText(it.toString().toEditable())
            }
        }

        // Discount and tax come from QuotationUtils instead of settingsMap. When the key is
        // missing, the label keeps whatever text it already had.
        if (QuotationUtils.isDiscountSettingsAvailable) {
            binding.labelSelectedDiscountType.setText(DiscountType.convertParamToDisplayValue(QuotationUtils.discountSettingsValue)
                ?.toEditable())
        }

        if (QuotationUtils.isTaxSettingsAvailable) {
            binding.labelSelectedTaxType.setText(TaxType.convertParamToDisplayValue(QuotationUtils.taxSettingsValue)
                ?.toEditable())
            // The tax-rate row is shown only for on-total tax, matching what the tax sheet does
            // when an option is picked.
            if (QuotationUtils.isOnTotalTaxApplied) {
                binding.llTaxInPer.visible()
            } else {
                binding.llTaxInPer.gone()
            }
        }

        // The rate field is written whether or not tax settings are available, so it always
        // reflects QuotationUtils.taxRateOnTotalTax.
        binding.inputTaxInPer.setText(QuotationUtils.taxRateOnTotalTax.toString().toEditable())

        // The HSN and bank labels follow the default-then-override pattern. Unlike the discount
        // and tax labels, they always end with some value.
        binding.labelSelectedProductHsnType.setText(DisplayHSNCode.getDefaultDisplayValue())
        if (QuotationUtils.isDisplayHSNCodeKeyAvailable) {
            binding.labelSelectedProductHsnType.setText(
                DisplayHSNCode.convertParamToDisplayValue(
                    QuotationUtils.displayHSNCodeValue
                )
            )
        }

        binding.labelSelectedBankInfoDisplayType.setText(DisplayBankInfo.getDefaultDisplayValue())
        if (QuotationUtils.isDisplayBankDetailsKeyAvailable) {
            binding.labelSelectedBankInfoDisplayType.setText(
                DisplayBankInfo.convertParamToDisplayValue(
                    QuotationUtils.displayBankDetailsValue
                )
            )
        }

        // The default greeting and closing stay in the fields unless QuotationUtils reports that a
        // saved message exists.
        binding.inputTopMessage.setText("Dear Sir/Mam,\nThank you for your valuable inquiry. We are pleased to quote as below:".toEditable())
        if (QuotationUtils.isTopMessageKeyAvailable) {
            binding.inputTopMessage.setText(QuotationUtils.topMessageValue.toEditable())
        }
        binding.inputBottomMessage.setText("We hope you find our offer to be in line with your requirement.".toEditable())
        if (QuotationUtils.isBottomMessageKeyAvailable) {
            binding.inputBottomMessage.setText(QuotationUtils.bottomMessageValue.toEditable())
        }


        // Labels are rebuilt with the business's tax and HSN labels. For example, a taxLabel of
        // "Tax" gives "Tax Display" and "Tax (IN %)".
        binding.labelTax.text = "${QuotationUtils.taxLabel} Display"
        binding.labelTaxInPer.text = "${QuotationUtils.taxLabel} (IN %)"
        binding.labelProductHsn.text =
            "${getString(R.string.quotation_settings_hsn_display_label)} ${QuotationUtils.HSNCodeLabel} Display"
    }

    // Start -> Show Discount Type sheet
    private fun showDiscountTypeSheet() {
        // This guard stops a double tap from stacking two sheets. A sheet that exists but is no
        // longer visible is replaced with a new one.
        if (discountTypeSheet?.isVisible == true) return

        // The bindingAttached lambda receives the sheet's binding, cast to its concrete type. Each
        // option copies its own text into the screen's label, and that text is what the save
        // handler converts back into a parameter.
        discountTypeSheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_discount_type,
            style = R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, binding, _, _ ->
                val discountTypeSheetBinding = binding as DialogSheetDiscountTypeBinding
                discountTypeSheetBinding.labelNoDiscount.setOnClickListener {
                    // The qualified this@QuotationSettings is needed because the lambda parameter
                    // named binding hides the activity's binding.
                    this@QuotationSettings.binding.labelSelectedDiscountType.setText(
                        discountTypeSheetBinding.labelNoDiscount.text
                    )
                    discountTypeSheet?.dismiss()
                }

                discountTypeSheetBinding.labelPerItemDiscount.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedDiscountType.setText(
                        discountTypeSheetBinding.labelPerItemDiscount.text
                    )
                    discountTypeSheet?.dismiss()
                }

                discountTypeSheetBinding.labelOnTotalDiscount.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedDiscountType.setText(
                        discountTypeSheetBinding.labelOnTotalDiscount.text
                    )
                    discountTypeSheet?.dismiss()

                    // The trimmed tax label is compared with TaxType.PER_ITEM.displayValue, so the
                    // warning fires only if the sheet's option text matches that display value
                    // exactly.
                    if (this@QuotationSettings.binding.labelSelectedTaxType.text.toString()
                            .trim() == TaxType.PER_ITEM.displayValue
                    ) {
                        // The alert only warns; both the on-total discount and the per-item tax
                        // selection are kept.
                        showPerItemTaxWithOnTotalDiscountAlertDialog()
                    }
                }
            },
            skipCollapsed = true
        )

        // Visibility is tracked through the kept reference, not a fragment tag, so an empty tag is
        // passed.
        discountTypeSheet?.show(supportFragmentManager, "")
    }
    // End -> Show Discount Type sheet

    // Start -> Show Tax Type sheet
    private fun showTaxTypeSheet() {
        // This uses the same single-sheet guard as the discount sheet.
        if (taxTypeSheet?.isVisible == true) return

        taxTypeSheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_tax_type,
            style = R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, binding, _, _ ->
                val taxTypeSheetBinding = binding as DialogSheetTaxTypeBinding
                taxTypeSheetBinding.labelNoTax.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedTaxType.setText(
                        taxTypeSheetBinding.labelNoTax.text
                    )
                    // With no tax there is no total rate to enter, so the rate row is hidden. Its
                    // text is still kept and saved.
                    this@QuotationSettings.binding.llTaxInPer.gone()
                    taxTypeSheet?.dismiss()
                }

                taxTypeSheetBinding.labelPerItemTax.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedTaxType.setText(
                        taxTypeSheetBinding.labelPerItemTax.text
                    )
                    this@QuotationSettings.binding.llTaxInPer.gone()
                    taxTypeSheet?.dismiss()

                    // This is the mirror of the discount sheet's check: choosing per-item tax
                    // while the discount is on-total shows the same warning.
                    if (this@QuotationSettings.binding.labelSelectedDiscountType.text.toString()
                            .trim() == DiscountType.ON_TOTAL.displayValue
                    ) {
                        showPerItemTaxWithOnTotalDiscountAlertDialog()
                    }
                }

                taxTypeSheetBinding.labelOnTotalTax.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedTaxType.setText(
                        taxTypeSheetBinding.labelOnTotalTax.text
                    )
                    // Only on-total tax reveals the rate row, which is where the 100 limit checked
                    // on save applies.
                    this@QuotationSettings.binding.llTaxInPer.visible()
                    taxTypeSheet?.dismiss()
                }
            },
            skipCollapsed = true
        )

        taxTypeSheet?.show(supportFragmentManager, "")
    }
    // End -> Show Tax Type sheet

    // Start -> Show Product HSN Display sheet
    private fun showProductHsnDisplaySheet() {
        // The HSN display sheet offers only yes or no, and the chosen text is later converted by
        // DisplayHSNCode.
        if (productHsnDisplaySheet?.isVisible == true) return

        productHsnDisplaySheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_product_hsn_display,
            style = R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, binding, _, _ ->
                val productHsnDisplaySheetBinding = binding as DialogSheetProductHsnDisplayBinding
                productHsnDisplaySheetBinding.labelYes.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedProductHsnType.setText(
                        productHsnDisplaySheetBinding.labelYes.text
                    )
                    productHsnDisplaySheet?.dismiss()
                }

                productHsnDisplaySheetBinding.labelNo.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedProductHsnType.setText(
                        productHsnDisplaySheetBinding.labelNo.text
                    )
                    productHsnDisplaySheet?.dismiss()
                }
            },
            skipCollapsed = true
        )

        productHsnDisplaySheet?.show(supportFragmentManager, "")
    }
    // End -> Show Product HSN Display sheet

    // Start -> Show Bank Info Display sheet
    private fun showBankInfoDisplaySheet() {
        // The bank details sheet works the same way as the HSN sheet, and its label is converted
        // by DisplayBankInfo on save.
        if (bankInfoDisplaySheet?.isVisible == true) return

        bankInfoDisplaySheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_bank_info_display,
            style = R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, binding, _, _ ->
                val bankInfoDisplaySheetBinding = binding as DialogSheetBankInfoDisplayBinding
                bankInfoDisplaySheetBinding.labelYes.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedBankInfoDisplayType.setText(
                        bankInfoDisplaySheetBinding.labelYes.text
                    )
                    bankInfoDisplaySheet?.dismiss()
                }

                bankInfoDisplaySheetBinding.labelNo.setOnClickListener {
                    this@QuotationSettings.binding.labelSelectedBankInfoDisplayType.setText(
                        bankInfoDisplaySheetBinding.labelNo.text
                    )
                    bankInfoDisplaySheet?.dismiss()
                }
            },
            skipCollapsed = true
        )

        bankInfoDisplaySheet?.show(supportFragmentManager, "")
    }
    // End -> Show Bank Info Display sheet

    // Start -> Show Per Item Tax With On Total Discount Alert Dialog
    private fun showPerItemTaxWithOnTotalDiscountAlertDialog() {
        // The dialog cannot be cancelled by back or outside touch, so the single button, which
        // only dismisses it, is the way out.
        this.showCustomAlert(
            context = this,
            title = "Acme Quotes",
            message = LocaleUtil.translate(getString(R.string.quotation_settings_per_item_tax_with_on_total_discount_alert_message)),
            isCancelable = false,
            buttonText = LocaleUtil.translate(getString(R.string.quotation_settings_per_item_tax_with_on_total_discount_alert_button)),
            onButtonClickCallback = { dlgInterface, _ ->
                dlgInterface.dismiss()
            }
        )
    }
    // End -> Show Per Item Tax With On Total Discount Alert Dialog

    // Start -> Show Tax Percentage Validation Alert Dialog
    private fun showTaxPercentageValidationAlertDialog() {
        // The message starts with the business's tax label. The button text reuses the string
        // resource of the per-item tax alert.
        this.showCustomAlert(
            context = this,
            title = "Acme Quotes",
            message = "${QuotationUtils.taxLabel} (IN %) ${getString(R.string.tax_percentage_validation_message)}",
            isCancelable = false,
            buttonText = LocaleUtil.translate(getString(R.string.quotation_settings_per_item_tax_with_on_total_discount_alert_button)),
            onButtonClickCallback = { dlgInterface, _ ->
                dlgInterface.dismiss()
            }
        )
    }
    // End -> Show Tax Percentage Validation Alert Dialog

    override fun onSupportNavigateUp(): Boolean {
        // The screen finishes instead of navigating to a declared parent, so up returns to
        // whichever screen launched it.
        finish()
        return true
    }
}
