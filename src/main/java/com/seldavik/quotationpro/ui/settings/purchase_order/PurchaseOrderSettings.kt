/*
 * Loads purchase-order settings through the view model, fills the form with them (falling back to
 * built-in defaults), and posts the edited values back as one flat parameter map when Save is
 * tapped. onCreate wires the binding, then the click listeners, then the observers, and only then
 * starts the fetch, so every result the fetch posts reaches an observer that is already attached.
 * Discount, tax, HSN and bank-detail choices are made in bottom sheets that write the picked
 * option's text into a label, and Save converts those label texts back into parameter values. A
 * successful save shows a snackbar whose timeout closes the screen.
 */
package com.seldavik.quotationpro.ui.settings.purchase_order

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
import com.seldavik.quotationpro.databinding.ActivityPurchaseOrderSettingsBinding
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
import com.seldavik.quotationpro.utils.LocaleUtil
import com.seldavik.quotationpro.utils.PurchaseOrderUtils
import com.seldavik.quotationpro.utils.extension.gone
import com.seldavik.quotationpro.utils.extension.showCustomAlert
import com.seldavik.quotationpro.utils.extension.showKeyboard
import com.seldavik.quotationpro.utils.extension.toEditable
import com.seldavik.quotationpro.utils.extension.visible
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injects into this activity; the viewModels() delegate below gives a view model scoped to
 * the activity that survives configuration changes.
 */
@AndroidEntryPoint
class PurchaseOrderSettings : BaseActivity<ActivityPurchaseOrderSettingsBinding>() {

    /**
     * Created lazily on first access, which happens in setupViewModel during onCreate.
     */
    private val viewModel: PurchaseOrderSettingsViewModel by viewModels()
    /**
     * Each sheet reference is kept so the sheet's own option listeners can dismiss it, and so its
     * show method can skip opening a second copy while one is visible.
     */
    private var discountTypeSheet: BaseBottomSheet? = null
    private var taxTypeSheet: BaseBottomSheet? = null
    private var productHsnDisplaySheet: BaseBottomSheet? = null
    private var bankInfoDisplaySheet: BaseBottomSheet? = null

    companion object {
        /**
         * Builds an intent with no extras; the screen finds the business from the session when it
         * saves.
         */
        fun getStartIntent(context: Context) =
            Intent(context, PurchaseOrderSettings::class.java)
    }

    /**
     * Inflated with the activity's own layoutInflater and no parent view.
     */
    override fun createBinding(): ActivityPurchaseOrderSettingsBinding {
        return ActivityPurchaseOrderSettingsBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        setupViewModel()
        bindClickEvents()
        subscribeObserver()
        // Called last, so both observers registered in subscribeObserver are already listening
        // when results arrive.
        viewModel.fetchBusinessSettings()
    }

    private fun setupActionBar() {
        // The title resource is passed through LocaleUtil.translate before display, as are the
        // alert texts further down.
        supportActionBar?.title =
            LocaleUtil.translate(getString(R.string.purchase_order_settings_actionbar_title))
        // Set the "Up" Button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViewModel() {
        // Setting the lifecycle owner lets LiveData used in the layout's binding expressions
        // refresh the views; without it they would not update.
        binding.settingsViewModel = viewModel
        binding.lifecycleOwner = this
    }

    private fun bindClickEvents() {
        // While a finger is on the multi-line message field, the parent is asked not to steal the
        // gesture, so the field can scroll its own text inside a scrolling parent.
        binding.inputTopMessage.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Masking the action drops the pointer-index bits, so the ACTION_UP comparison still
            // matches during multi-touch.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event to the EditText, so focus, cursor placement and
            // text scrolling still work.
            false
        }

        // Same scroll hand-off as for the top message field.
        binding.inputBottomMessage.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        // Tapping anywhere on the row focuses the input, puts the cursor after the last character
        // and opens the keyboard; the serial and message rows below do the same.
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

        binding.btnSave.setOnClickListener {
            // Empty or non-numeric text gives null and skips the range check. For example, "150"
            // is rejected with an alert and nothing is saved, while "100" passes because only
            // values above 100 are refused.
            val taxPercentage = binding.inputTaxInPer.text.toString().toFloatOrNull()
            if (taxPercentage != null) {
                if (taxPercentage > 100) {
                    showTaxPercentageValidationAlertDialog()
                    return@setOnClickListener
                }
            }

            // Values are nullable because the display-to-parameter conversions for HSN and bank
            // details can yield null, which is stored in the map as is.
            val params = HashMap<String, String?>().apply {
                put("group", "purchase_order")
                // If the session holds no data, calling toString on the null business id gives the
                // text "null".
                put(
                    "businessId",
                    sessionManager.sessionState.value?.data?.businessId.toString()
                )
                put(
                    "settings[poPrefix]",
                    binding.inputPrefixNumber.text.toString()
                )
                put(
                    "settings[poNumber]",
                    binding.inputSerialNumber.text.toString()
                )
                // The chosen discount and tax options exist only as label text, so what is saved
                // depends on that text converting back to a parameter value.
                put(
                    "settings[discount_settings]",
                    DiscountType.convertDisplayToParamValue(binding.labelSelectedDiscountType.text.toString())
                )
                put(
                    "settings[tax_settings]",
                    TaxType.convertDisplayToParamValue(binding.labelSelectedTaxType.text.toString())
                )
                // The converted HSN value is turned into a string only when it is non-null;
                // otherwise null goes into the map.
                put(
                    "settings[is_display_hsn_code]",
                    DisplayHSNCode.convertDisplayToParamValue(binding.labelSelectedProductHsnType.text?.toString())?.toString()
                )
                put(
                    "settings[top_message]",
                    binding.inputTopMessage.text.toString()
                )
                put(
                    "settings[bottom_message]",
                    binding.inputBottomMessage.text.toString()
                )
                // Same null handling as the HSN entry.
                put(
                    "settings[is_display_bank_details]",
                    DisplayBankInfo.convertDisplayToParamValue(binding.labelSelectedBankInfoDisplayType.text.toString())
                        ?.toString()
                )
                // The raw field text is sent whatever its content, and also while the row is
                // hidden because a non-on-total tax type is selected.
                put(
                    "settings[tax_rate_on_total]",
                    binding.inputTaxInPer.text.toString()
                )
            }
            // The outcome comes back through updateSettingsResult, observed in subscribeObserver.
            viewModel.updateSettings(params)
        }

    }

    private fun subscribeObserver() {
        // LOADING, SUCCESS and ERROR all redraw the form whenever the result carries data. This
        // means data already present during loading, or alongside an error, is shown too.
        viewModel.businessSettingsResult.observe(this) { result ->
            when (result.status) {
                Status.LOADING -> {
                    result.data?.also {
                        updateUI(it)
                    }
                }

                Status.SUCCESS -> {
                    result.data?.also {
                        updateUI(it)
                    }
                }

                Status.ERROR -> {
                    result.data?.also {
                        updateUI(it)
                    }
                    // The error message appears in addition to any data drawn above; it is lifted
                    // 60 units from the bottom, like the other messages here.
                    showErrorMessage(
                        message = result.message,
                        error = result.error,
                        bottomMargin = 60f
                    )
                }

                else -> {

                }
            }
        }

        // Only a success with a non-null body shows a message; loading and other statuses are
        // ignored.
        viewModel.updateSettingsResult.observe(this) { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    result.data?.also {
                        // The callback closes the screen once this snackbar times out.
                        showSuccessMessage(
                            message = it.message,
                            bottomMargin = 60f,
                            callback = callback
                        )
                    }
                }

                Status.ERROR -> {
                    showErrorMessage(
                        message = result.message,
                        error = result.error,
                        bottomMargin = 60f
                    )
                }

                else -> {

                }
            }
        }
    }

    /**
     * Closes the activity only when the snackbar times out, so a swipe, an action tap or a
     * replacing snackbar leaves the user on the screen.
     */
    val callback = object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        // Adds nothing beyond the superclass behaviour.
        override fun onShown(sb: Snackbar?) {
            super.onShown(sb)
        }

        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                finish()
            }
        }
    }

    /**
     * Every field is first reset to a default and then overwritten when a stored value exists, so
     * repeated calls from LOADING and SUCCESS never leave stale text. Only the prefix and serial
     * number come from the argument; the other fields are read through PurchaseOrderUtils.
     */
    private fun updateUI(businessSettings: SettingsMap) {
        // The "PO-" default is kept when the stored prefix is null or empty.
        binding.inputPrefixNumber.setText("PO-".toEditable())
        businessSettings.business?.poPrefix?.let {
            if (it.isNotEmpty()) {
                binding.inputPrefixNumber.setText(
                    businessSettings.business?.poPrefix?.toEditable()
                )
            }
        }
        // Any non-null stored number replaces "1"; for example, 42 becomes the text "42".
        binding.inputSerialNumber.setText("1".toEditable())
        businessSettings.business?.poNumber?.let {
            binding.inputSerialNumber.setText(it.toString().toEditable())
        }

        // If no discount setting is available, the label is left as it was instead of being reset.
        if (PurchaseOrderUtils.isDiscountSettingsAvailable()) {
            binding.labelSelectedDiscountType.setText(
                DiscountType.convertParamToDisplayValue(PurchaseOrderUtils.getDiscountSettingsValue())
                    ?.toEditable()
            )
        }

        if (PurchaseOrderUtils.isTaxSettingsAvailable()) {
            binding.labelSelectedTaxType.setText(
                TaxType.convertParamToDisplayValue(PurchaseOrderUtils.getTaxSettingsValue())
                    ?.toEditable()
            )
            // The rate row's visibility changes only when a tax setting is available; without one
            // it stays as it was.
            if (PurchaseOrderUtils.isOnTotalTaxApplied()) {
                binding.llTaxInPer.visible()
            } else {
                binding.llTaxInPer.gone()
            }
        }
        // The rate is written whether or not its row is visible.
        binding.inputTaxInPer.setText(
            "${PurchaseOrderUtils.getTaxRateOnTotalTax()}".toEditable()
        )

        // The HSN and bank-detail labels start from their type's default display value before any
        // stored value replaces it.
        binding.labelSelectedProductHsnType.setText(DisplayHSNCode.getDefaultDisplayValue())
        if (PurchaseOrderUtils.isDisplayHSNCodeKeyAvailable()) {
            binding.labelSelectedProductHsnType.setText(
                DisplayHSNCode.convertParamToDisplayValue(PurchaseOrderUtils.getDisplayHSNCodeValue())
            )
        }

        binding.labelSelectedBankInfoDisplayType.setText(DisplayBankInfo.getDefaultDisplayValue())
        if (PurchaseOrderUtils.isDisplayBankDetailsKeyAvailable()) {
            binding.labelSelectedBankInfoDisplayType.setText(
                DisplayBankInfo.convertParamToDisplayValue(PurchaseOrderUtils.getDisplayBankDetailsValue())
            )
        }

        // Default greeting, replaced whenever a stored top message exists.
        binding.inputTopMessage.setText(
            """Dear Sir/Mam,
We are pleased to submit the purchase order as below.""".toEditable()
        )
        if (PurchaseOrderUtils.isTopMessageKeyAvailable()) {
            binding.inputTopMessage.setText(
                PurchaseOrderUtils.getTopMessageValue().toEditable()
            )
        }

        binding.inputBottomMessage.setText(
            "Your prompt attention to this order is greatly appreciated, and we look forward to a successful transaction.".toEditable()
        )
        if (PurchaseOrderUtils.isBottomMessageKeyAvailable()) {
            binding.inputBottomMessage.setText(
                PurchaseOrderUtils.getBottomMessageValue().toEditable()
            )
        }

        // The labels are built from getTaxLabel; for example, if it returned "VAT", they would
        // read "VAT Display" and "VAT (IN %)".
        binding.labelTax.text = "${PurchaseOrderUtils.getTaxLabel()} Display"
        binding.labelTaxInPer.text = "${PurchaseOrderUtils.getTaxLabel()} (IN %)"
        binding.labelProductHsn.text =
            "${getString(R.string.quotation_settings_hsn_display_label)} " +
                    "${PurchaseOrderUtils.getHSNCodeLabel()} Display"
    }

    private fun showDiscountTypeSheet() {
        // Guards against rapid double taps; a fresh sheet instance is created each time the
        // previous one is not visible.
        if (discountTypeSheet?.isVisible == true) return
        discountTypeSheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_discount_type,
            style = R.style.BottomSheetStyle,
            bindingAttached = { _, sheetBinding, _, _ ->
                val vb = sheetBinding as DialogSheetDiscountTypeBinding
                vb.labelNoDiscount.setOnClickListener {
                    // The option's text becomes the label, and Save later converts that label text
                    // back to a parameter value.
                    binding.labelSelectedDiscountType.setText(vb.labelNoDiscount.text)
                    discountTypeSheet?.dismiss()
                }
                vb.labelPerItemDiscount.setOnClickListener {
                    binding.labelSelectedDiscountType.setText(vb.labelPerItemDiscount.text)
                    discountTypeSheet?.dismiss()
                }

                vb.labelOnTotalDiscount.setOnClickListener {
                    binding.labelSelectedDiscountType.setText(vb.labelOnTotalDiscount.text)
                    discountTypeSheet?.dismiss()
                    // Choosing an on-total discount while per-item tax is selected triggers a
                    // warning, but the selection still stands; the tax sheet makes the same check
                    // the other way round.
                    if (binding.labelSelectedTaxType.text.toString()
                            .trim() == TaxType.PER_ITEM.displayValue
                    ) {
                        showPerItemTaxWithOnTotalDiscountAlertDialog()
                    }
                }
            },
            dismissOnOutsideTouch = true
        )
        // The empty tag means the sheet is tracked only through the field above, not looked up by
        // tag.
        discountTypeSheet?.show(supportFragmentManager, "")
    }

    private fun showTaxTypeSheet() {
        if (taxTypeSheet?.isVisible == true) return
        taxTypeSheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_tax_type,
            style = R.style.BottomSheetStyle,
            bindingAttached = { _, sheetBinding, _, _ ->
                val vb = sheetBinding as DialogSheetTaxTypeBinding
                vb.labelNoTax.setOnClickListener {
                    binding.labelSelectedTaxType.setText(vb.labelNoTax.text)
                    // The on-total rate row is shown only for the on-total tax option and hidden
                    // for the other two.
                    binding.llTaxInPer.gone()
                    taxTypeSheet?.dismiss()
                }
                vb.labelPerItemTax.setOnClickListener {
                    binding.labelSelectedTaxType.setText(vb.labelPerItemTax.text)
                    binding.llTaxInPer.gone()
                    taxTypeSheet?.dismiss()
                    // Mirrors the check in the discount sheet, so the warning appears whichever of
                    // the two choices is made second.
                    if (binding.labelSelectedDiscountType.text.toString()
                            .trim() == DiscountType.ON_TOTAL.displayValue
                    ) {
                        showPerItemTaxWithOnTotalDiscountAlertDialog()
                    }
                }
                vb.labelOnTotalTax.setOnClickListener {
                    binding.labelSelectedTaxType.setText(vb.labelOnTotalTax.text)
                    // Only this option reveals the rate field, whose value Save range-checks.
                    binding.llTaxInPer.visible()
                    taxTypeSheet?.dismiss()
                }
            },
            dismissOnOutsideTouch = true
        )
        taxTypeSheet?.show(supportFragmentManager, "")
    }

    private fun showProductHsnDisplaySheet() {
        // Same visibility guard and rebuild pattern as the discount sheet.
        if (productHsnDisplaySheet?.isVisible == true) return
        productHsnDisplaySheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_product_hsn_display,
            style = R.style.BottomSheetStyle,
            bindingAttached = { _, sheetBinding, _, _ ->
                val vb = sheetBinding as DialogSheetProductHsnDisplayBinding
                vb.labelYes.setOnClickListener {
                    // The chosen yes or no text becomes the label value that Save converts for the
                    // HSN parameter.
                    binding.labelSelectedProductHsnType.setText(vb.labelYes.text)
                    productHsnDisplaySheet?.dismiss()
                }
                vb.labelNo.setOnClickListener {
                    binding.labelSelectedProductHsnType.setText(vb.labelNo.text)
                    productHsnDisplaySheet?.dismiss()
                }
            },
            dismissOnOutsideTouch = true
        )
        productHsnDisplaySheet?.show(supportFragmentManager, "")
    }

    private fun showBankInfoDisplaySheet() {
        // Same pattern as the HSN sheet, writing into the bank-details label instead.
        if (bankInfoDisplaySheet?.isVisible == true) return
        bankInfoDisplaySheet = BaseBottomSheet(
            layoutResId = R.layout.dialog_sheet_bank_info_display,
            style = R.style.BottomSheetStyle,
            bindingAttached = { _, sheetBinding, _, _ ->
                val vb = sheetBinding as DialogSheetBankInfoDisplayBinding
                vb.labelYes.setOnClickListener {
                    // The chosen text is what Save converts for the bank-details parameter.
                    binding.labelSelectedBankInfoDisplayType.setText(vb.labelYes.text)
                    bankInfoDisplaySheet?.dismiss()
                }
                vb.labelNo.setOnClickListener {
                    binding.labelSelectedBankInfoDisplayType.setText(vb.labelNo.text)
                    bankInfoDisplaySheet?.dismiss()
                }
            },
            dismissOnOutsideTouch = true
        )
        bankInfoDisplaySheet?.show(supportFragmentManager, "")
    }

    /**
     * Informational only: the dialog cannot be dismissed by tapping outside it, and its single
     * button just closes it without changing either selection.
     */
    private fun showPerItemTaxWithOnTotalDiscountAlertDialog() {
        showCustomAlert(
            context = this,
            title = "Northwind Energy",
            message = LocaleUtil.translate(
                getString(R.string.purchase_order_settings_per_item_tax_with_on_total_discount_alert_message)
            ),
            isCancelable = false,
            positiveButtonText = LocaleUtil.translate(
                getString(R.string.purchase_order_settings_per_item_tax_with_on_total_discount_alert_button)
            ),
            positiveButtonAction = { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    /**
     * Shown instead of saving when the entered rate exceeds 100; the message is prefixed with the
     * current tax label.
     */
    private fun showTaxPercentageValidationAlertDialog() {
        showCustomAlert(
            context = this,
            title = "Northwind Energy",
            message = "${PurchaseOrderUtils.getTaxLabel()} (IN %) " + getString(
                R.string.tax_percentage_validation_message
            ),
            isCancelable = false,
            positiveButtonText = LocaleUtil.translate(
                getString(R.string.quotation_settings_per_item_tax_with_on_total_discount_alert_button)
            ),
            positiveButtonAction = { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    /**
     * Up closes this activity directly instead of navigating to a declared parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
