/*
 * Lets the user view and edit proforma invoice settings and save them to the server. On creation
 * the activity binds the view model to the data-bound layout, attaches listeners, subscribes to
 * two LiveData results and then asks the view model for the business settings; every emission that
 * carries data refills the form through updateUI. Discount type, tax type, HSN display and bank
 * info display are picked from bottom sheets, and each sheet copies the chosen option's text into
 * a label on the form. On save those label texts are turned back into parameter values, checked
 * against the GST and tax-percentage rules, and sent as one flat map. After a successful update
 * the screen closes once its snackbar times out.
 */
package com.seldavik.quotationpro.ui.settings.proforma_invoice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.activity.viewModels
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.data.model.local.business.SettingsMap
import com.seldavik.quotationpro.data.model.remote.BaseResponse
import com.seldavik.quotationpro.data.model.remote.business.BusinessSettingsResponse
import com.seldavik.quotationpro.data.remote.Resource
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.databinding.ActivityProformaInvoiceSettingsBinding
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
import com.seldavik.quotationpro.utils.LocaleUtil
import com.seldavik.quotationpro.utils.ProformaInvoiceUtils
import com.seldavik.quotationpro.utils.extension.showCustomAlert
import com.seldavik.quotationpro.utils.extension.showKeyboard
import com.seldavik.quotationpro.utils.extension.toEditable
import com.seldavik.quotationpro.utils.extension.visible
import com.seldavik.quotationpro.utils.extension.gone
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ProformaInvoiceSettings :
    BaseActivity<ActivityProformaInvoiceSettingsBinding>() {

    companion object {
        /**
         * Gives callers the Intent that opens this screen; it carries no extras, so the screen
         * loads everything itself through the view model.
         */
        fun getStartIntent(context: Context): Intent {
            return Intent(context, ProformaInvoiceSettings::class.java)
        }
    }

    /**
     * Scoped to this activity by the viewModels delegate, so one instance is shared by the data
     * binding, the observers and the save handler.
     */
    private val proformaInvoiceSettingsViewModel: ProformaInvoiceSettingsViewModel by viewModels()

    /**
     * Each sheet field stays null until its sheet is first opened. It holds the latest instance so
     * the option handlers can dismiss it and the show methods can refuse to open a second copy
     * while one is visible.
     */
    private var discountTypeSheet: BaseBottomSheet? = null
    private var taxTypeSheet: BaseBottomSheet? = null
    private var productHsnDisplaySheet: BaseBottomSheet? = null
    private var bankInfoDisplaySheet: BaseBottomSheet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The order matters: the view model is bound and the observers are registered before the
        // fetch, so the results of that fetch reach the handlers below.
        setupActionBar()
        setupViewModel()
        bindClickEvents()
        subscribeObserver()

        proformaInvoiceSettingsViewModel.fetchBusinessSettings()
    }

    override fun createBinding(): ActivityProformaInvoiceSettingsBinding {
        return ActivityProformaInvoiceSettingsBinding.inflate(layoutInflater)
    }

    private fun setupActionBar() {
        if (supportActionBar != null) {
            // The title resource goes through LocaleUtil.translate before it is shown, like the
            // other user-facing strings on this screen.
            supportActionBar?.title = LocaleUtil.translate(
                getString(
                    R.string.proforma_invoice_settings_actionbar_title
                )
            )
        }

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupViewModel() {
        // Setting lifecycleOwner lets LiveData used in the layout expressions update the views
        // while the activity is active.
        binding.viewModel = proformaInvoiceSettingsViewModel
        binding.lifecycleOwner = this
    }

    private fun bindClickEvents() {
        // While a finger is down on the multiline top message field, the parent view is told not
        // to intercept the gesture, so the field can scroll its own text. On ACTION_UP the parent
        // gets control back. Returning false lets the EditText still handle the touch for cursor
        // placement and focus.
        binding.inputTopMessage.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Masking with ACTION_MASK removes the pointer index bits, so ACTION_UP is matched
            // whatever pointer is involved.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        // Same touch handling as the top message field, applied to the bottom message field.
        binding.inputBottomMessage.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        // Tapping anywhere on the row focuses the field, moves the cursor to the end of the
        // current text and opens the keyboard. The same pattern is used for the serial number and
        // message rows below.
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

        // The save handler reads the form as it stands: the text fields plus the chosen-option
        // labels written by the bottom sheets. Either alert stops the save before any parameters
        // are built.
        binding.btnSave.setOnClickListener {
            // A tax type other than 'No tax' needs a GST number when the user is required to have one.
            val selectedTaxType = binding.labelSelectedTaxType.text.toString().trim()
            // The check compares the trimmed label text with the enum display strings, so the
            // sheet labels must match displayValue exactly. 'No tax', or any unmatched text,
            // skips this check.
            if ((selectedTaxType == TaxType.PER_ITEM.displayValue ||
                    selectedTaxType == TaxType.ON_TOTAL.displayValue) &&
                GSTUtils.isGSTNumberRequiredForAuthUser()
            ) {
                // This repeats the check made when a tax option is picked in the sheet, because a
                // tax type loaded by updateUI never went through that sheet.
                showGSTNumberRequiredAlert()
                return@setOnClickListener
            }

            // Validate tax percentage does not exceed 100%.
            val taxInPer: Float? = binding.inputTaxInPer.text.toString().toFloatOrNull()
            if (taxInPer != null && taxInPer > 100f) {
                showTaxPercentageValidationAlertDialog()
                return@setOnClickListener
            }

            // Values may be null; the HSN and bank entries are null when their converters return
            // null for the label text.
            val params = HashMap<String, String?>()
            // The group and businessId keys tell the update which settings group and business the
            // settings array belongs to.
            params["group"] = "proforma_invoice"
            params["businessId"] =
                sessionManager.sessionState.value?.data?.businessId.toString()

            // Keys follow the settings[name] form, so each field is sent as one entry of a
            // settings array in the request.
            params["settings[piPrefix]"] =
                binding.inputPrefixNumber.text.toString()
            params["settings[piNumber]"] =
                binding.inputSerialNumber.text.toString()
            // The display label is mapped back to its parameter value, so this only works while
            // the sheet option texts match what DiscountType expects. The tax, HSN and bank
            // entries depend on their own converters in the same way.
            params["settings[discount_settings]"] =
                DiscountType.convertDisplayToParamValue(binding.labelSelectedDiscountType.text.toString())
            params["settings[tax_settings]"] =
                TaxType.convertDisplayToParamValue(binding.labelSelectedTaxType.text.toString())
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
            // The raw text is sent even when the tax-percentage row is hidden because the tax type
            // is not 'On total'.
            params["settings[tax_rate_on_total]"] =
                binding.inputTaxInPer.text.toString()

            proformaInvoiceSettingsViewModel.updateSettings(params)
        }
    }

    private fun subscribeObserver() {
        // The business settings handlers fill the form from any data present in LOADING, SUCCESS
        // or ERROR. A LOADING emission that already carries data fills the form before the network
        // result arrives.
        proformaInvoiceSettingsViewModel.businessSettingsResult.observe(
            this
        ) {
            when (it.status) {
                Status.LOADING -> {
                    handleBusinessSettingsLoading(it)
                }

                Status.SUCCESS -> {
                    handleBusinessSettingsSuccess(it)
                }

                Status.ERROR -> {
                    handleBusinessSettingsError(it)
                }

                else -> Unit
            }
        }

        // Results of the save. LOADING and any other status fall into the else branch and do
        // nothing.
        proformaInvoiceSettingsViewModel.updateSettingsResult.observe(
            this
        ) {
            when (it.status) {
                Status.SUCCESS -> {
                    handleUpdateProformaInvoiceSettingsSuccess(it)
                }

                Status.ERROR -> {
                    handleUpdateProformaInvoiceSettingsError(it)
                }

                else -> Unit
            }
        }
    }

    private fun handleBusinessSettingsLoading(result: Resource<SettingsMap>) {
        // If a LOADING emission has no data, the form is left untouched.
        result.data?.let {
            updateUI(it)
        }
    }

    private fun handleBusinessSettingsSuccess(result: Resource<SettingsMap>) {
        result.data?.let {
            updateUI(it)
        }
    }

    private fun handleBusinessSettingsError(result: Resource<SettingsMap>) {
        // On error, any data that came with the result is still shown, and the error message
        // appears after it.
        result.data?.let {
            updateUI(it)
        }

        showErrorMessage(
            message = result.message,
            error = result.error,
            bottomMargin = 60f
        )
    }

    private fun handleUpdateProformaInvoiceSettingsSuccess(result: Resource<BaseResponse<BusinessSettingsResponse>>) {
        result.data?.let {
            // The callback is passed along so this activity finishes when the success snackbar
            // times out.
            showSuccessMessage(it.message, bottomMargin = 60f, callback = callback)
        }
    }

    private fun handleUpdateProformaInvoiceSettingsError(result: Resource<BaseResponse<BusinessSettingsResponse>>) {
        // Show error message to the user.
        showErrorMessage(
            message = result.message,
            error = result.error,
            bottomMargin = 60f
        )
    }

    /**
     * Finishes the activity only when the snackbar disappears by timing out. If it is dismissed in
     * another way, such as a swipe or an action, the screen stays open. This field is used only
     * with the success message of an update.
     */
    val callback: BaseTransientBottomBar.BaseCallback<Snackbar> =
        object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            // This override adds nothing to the superclass behaviour.
            override fun onShown(transientBottomBar: Snackbar?) {
                super.onShown(transientBottomBar)
            }

            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                if (event == DISMISS_EVENT_TIMEOUT) {
                    finish()
                }
            }
        }

    /**
     * Only the prefix and serial number come from the passed settingsMap; every other field reads
     * ProformaInvoiceUtils. Fields are reset to defaults before each value is applied, because
     * this can run several times (loading, success, error) and must not leave text from an earlier
     * emission behind.
     */
    private fun updateUI(settingsMap: SettingsMap) {
        // "PI-" is used as the prefix unless the business has a prefix that is neither null nor
        // empty. An empty prefix keeps "PI-".
        binding.inputPrefixNumber.setText("PI-".toEditable())
        if (settingsMap.business?.piPrefix.isNullOrEmpty().not()) {
            binding.inputPrefixNumber.setText(settingsMap.business?.piPrefix.toString().toEditable())
        }

        // The serial number defaults to "1" and is replaced by any non-null piNumber. A piNumber
        // of 0 shows "0".
        binding.inputSerialNumber.setText("1".toEditable())
        settingsMap.business?.piNumber?.let {
            binding.inputSerialNumber.setText(settingsMap.business?.piNumber.toString().toEditable())
        }

        // Update discount type value.
        if (ProformaInvoiceUtils.isDiscountSettingsAvailable) {
            // If discount settings are not available, the label keeps whatever text it already
            // had, since it is not reset here.
            binding.labelSelectedDiscountType.text = DiscountType.convertParamToDisplayValue(
                ProformaInvoiceUtils.discountSettingsValue
            )?.toEditable()
        }

        // Update tax type value.
        if (ProformaInvoiceUtils.isTaxSettingsAvailable) {
            // The tax label, and the visibility of the tax-percentage row, change only when tax
            // settings are available. Otherwise both keep their current state.
            binding.labelSelectedTaxType.text = TaxType.convertParamToDisplayValue(
                ProformaInvoiceUtils.taxSettingsValue
            )?.toEditable()

            // The percentage row is shown only for on-total tax, matching what the tax sheet does
            // when 'On total' is picked.
            if (ProformaInvoiceUtils.isOnTotalTaxApplied) {
                binding.llTaxInPer.visible()
            } else {
                binding.llTaxInPer.gone()
            }
        }

        // Tax percentage.
        binding.inputTaxInPer.setText(ProformaInvoiceUtils.taxRateOnTotalTax.toString().toEditable())

        // Update Product HSN display value.
        binding.labelSelectedProductHsnType.text = DisplayHSNCode.getDefaultDisplayValue()
        // The HSN label falls back to DisplayHSNCode's default when the key is missing. The bank
        // info label below uses the same fallback.
        if (ProformaInvoiceUtils.isDisplayHSNCodeKeyAvailable) {
            binding.labelSelectedProductHsnType.text = DisplayHSNCode.convertParamToDisplayValue(
                ProformaInvoiceUtils.displayHSNCodeValue
            )
        }

        // Update Bank info display value.
        binding.labelSelectedBankInfoDisplayType.text = DisplayBankInfo.getDefaultDisplayValue()
        if (ProformaInvoiceUtils.isDisplayBankDetailsKeyAvailable) {
            binding.labelSelectedBankInfoDisplayType.text =
                DisplayBankInfo.convertParamToDisplayValue(
                    ProformaInvoiceUtils.displayBankDetailsValue
                )
        }

        // Top message.
        binding.inputTopMessage.setText(
            "".toEditable()
        )
        // Both message fields were cleared just above, so they end up empty when their key is
        // missing.
        if (ProformaInvoiceUtils.isTopMessageKeyAvailable) {
            binding.inputTopMessage.setText(ProformaInvoiceUtils.topMessageValue.toEditable())
        }

        // Bottom message.
        binding.inputBottomMessage.setText(
            "".toEditable()
        )
        if (ProformaInvoiceUtils.isBottomMessageKeyAvailable) {
            binding.inputBottomMessage.setText(
                ProformaInvoiceUtils.bottomMessageValue.toEditable()
            )
        }

        // Field labels are built from ProformaInvoiceUtils.taxLabel and the HSN code label, so the
        // wording follows those values rather than fixed resource strings.
        binding.labelTax.text = ProformaInvoiceUtils.taxLabel + " Display"
        binding.labelTaxInPer.text = ProformaInvoiceUtils.taxLabel + " (IN %)"
        binding.labelProductHsn.text =
            getString(R.string.quotation_settings_hsn_display_label) + " " +
                ProformaInvoiceUtils.getHSNCodeLabel() + " Display"
    }

    /**
     * Returns early while a discount sheet is already visible, so repeated taps do not stack
     * several sheets. Otherwise a new sheet is built each time and stored for dismissal.
     */
    private fun showDiscountTypeSheet() {
        if (discountTypeSheet != null && discountTypeSheet?.isVisible == true) {
            return
        }

        // The bindingAttached cast relies on the layout id: dialog_sheet_discount_type must
        // inflate to DialogSheetDiscountTypeBinding, or the cast throws. The other three sheets
        // follow the same pairing.
        discountTypeSheet = BaseBottomSheet(
            R.layout.dialog_sheet_discount_type,
            R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, binding, _, _ ->
                discountTypeBinding(binding as DialogSheetDiscountTypeBinding)
            },
            skipCollapsed = true
        )
        discountTypeSheet?.show(supportFragmentManager, "")
    }

    /**
     * Same show-once guard and build-per-open pattern as the discount sheet.
     */
    private fun showTaxTypeSheet() {
        if (taxTypeSheet != null && taxTypeSheet?.isVisible == true) {
            return
        }

        taxTypeSheet = BaseBottomSheet(
            R.layout.dialog_sheet_tax_type,
            R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, binding, _, _ ->
                taxTypeBinding(binding as DialogSheetTaxTypeBinding)
            },
            skipCollapsed = true
        )
        taxTypeSheet?.show(supportFragmentManager, "")
    }

    /**
     * Same show-once guard and build-per-open pattern as the discount sheet.
     */
    private fun showProductHsnDisplaySheet() {
        if (productHsnDisplaySheet != null && productHsnDisplaySheet?.isVisible == true) {
            return
        }

        productHsnDisplaySheet = BaseBottomSheet(
            R.layout.dialog_sheet_product_hsn_display,
            R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, binding, _, _ ->
                productHsnDisplayBinding(binding as DialogSheetProductHsnDisplayBinding)
            },
            skipCollapsed = true
        )
        productHsnDisplaySheet?.show(supportFragmentManager, "")
    }

    /**
     * Same show-once guard and build-per-open pattern as the discount sheet.
     */
    private fun showBankInfoDisplaySheet() {
        if (bankInfoDisplaySheet != null && bankInfoDisplaySheet?.isVisible == true) {
            return
        }

        bankInfoDisplaySheet = BaseBottomSheet(
            R.layout.dialog_sheet_bank_info_display,
            R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, binding, _, _ ->
                bankInfoDisplayBinding(binding as DialogSheetBankInfoDisplayBinding)
            },
            skipCollapsed = true
        )
        bankInfoDisplaySheet?.show(supportFragmentManager, "")
    }

    /**
     * Each option copies its own visible text into the form's discount label. The save handler
     * later converts that text back into a parameter value.
     */
    private fun discountTypeBinding(binding: DialogSheetDiscountTypeBinding) {
        binding.labelNoDiscount.setOnClickListener {
            // Set the label text to selected discount type label.
            binding.labelNoDiscount.text.also { labelText ->
                this.binding.labelSelectedDiscountType.text = labelText
            }

            // Dismiss the dialog.
            discountTypeSheet?.dismiss()
        }

        binding.labelPerItemDiscount.setOnClickListener {
            // Set the label text to selected discount type label.
            binding.labelPerItemDiscount.text.also { labelText ->
                this.binding.labelSelectedDiscountType.text = labelText
            }

            // Dismiss the dialog.
            discountTypeSheet?.dismiss()
        }

        // The 'On total' discount is kept even when tax is 'Per item'; the alert only warns about
        // that combination.
        binding.labelOnTotalDiscount.setOnClickListener {
            // Set the label text to selected discount type label.
            binding.labelOnTotalDiscount.text.also { labelText ->
                this.binding.labelSelectedDiscountType.text = labelText
            }

            // Dismiss the dialog.
            discountTypeSheet?.dismiss()

            // Check if 'Tax Type' is selected as 'Per item'.
            if (this.binding.labelSelectedTaxType.text.toString()
                .trim() == TaxType.PER_ITEM.displayValue
            ) {
                // Show alert message.
                showPerItemTaxWithOnTotalDiscountAlertDialog()
            }
        }
    }

    /**
     * Picking 'No tax' hides the tax-percentage row, since a rate only applies to on-total tax.
     */
    private fun taxTypeBinding(binding: DialogSheetTaxTypeBinding) {
        binding.labelNoTax.setOnClickListener {
            // Set the label text to selected tax type label.
            binding.labelNoTax.text.also { labelText ->
                this.binding.labelSelectedTaxType.text = labelText
                this.binding.llTaxInPer.gone()
            }

            // Dismiss the dialog.
            taxTypeSheet?.dismiss()
        }

        binding.labelPerItemTax.setOnClickListener {
            // When a GST number is required, only the alert is shown and the tax label stays as it
            // was. The sheet is still dismissed in both branches.
            if (GSTUtils.isGSTNumberRequiredForAuthUser()) {
                // Show alert message.
                showGSTNumberRequiredAlert()
            } else {
                // Set the label text to selected tax type label.
                binding.labelPerItemTax.text.also { labelText ->
                    this.binding.labelSelectedTaxType.text = labelText
                    this.binding.llTaxInPer.gone()
                }

                // Check if 'Discount Type' is selected as 'On total'.
                if (this.binding.labelSelectedDiscountType.text.toString()
                    .trim() == DiscountType.ON_TOTAL.displayValue
                ) {
                    // Show alert message.
                    showPerItemTaxWithOnTotalDiscountAlertDialog()
                }
            }

            // Dismiss the dialog.
            taxTypeSheet?.dismiss()
        }

        // Picking 'On total' shows the tax-percentage row, unless the GST rule blocks the choice.
        // In that case the label and the row stay unchanged.
        binding.labelOnTotalTax.setOnClickListener {
            if (GSTUtils.isGSTNumberRequiredForAuthUser()) {
                // Show alert message.
                showGSTNumberRequiredAlert()
            } else {
                // Set the label text to selected tax type label.
                binding.labelOnTotalTax.text.also { labelText ->
                    this.binding.labelSelectedTaxType.text = labelText
                    this.binding.llTaxInPer.visible()
                }
            }

            // Dismiss the dialog.
            taxTypeSheet?.dismiss()
        }
    }

    /**
     * The Yes and No options copy their text into the HSN label.
     * DisplayHSNCode.convertDisplayToParamValue maps it back on save.
     */
    private fun productHsnDisplayBinding(binding: DialogSheetProductHsnDisplayBinding) {
        binding.labelYes.setOnClickListener {
            // Set the label text to selected product hsn type label.
            binding.labelYes.text.also { labelText ->
                this.binding.labelSelectedProductHsnType.text = labelText
            }

            // Dismiss the dialog.
            productHsnDisplaySheet?.dismiss()
        }

        binding.labelNo.setOnClickListener {
            // Set the label text to selected product hsn type label.
            binding.labelNo.text.also { labelText ->
                this.binding.labelSelectedProductHsnType.text = labelText
            }

            // Dismiss the dialog.
            productHsnDisplaySheet?.dismiss()
        }
    }

    /**
     * Same copy-text-then-dismiss pattern for the bank info label, which is mapped back through
     * DisplayBankInfo on save.
     */
    private fun bankInfoDisplayBinding(binding: DialogSheetBankInfoDisplayBinding) {
        binding.labelYes.setOnClickListener {
            // Set the label text to selected bank info display type.
            binding.labelYes.text.also { labelText ->
                this.binding.labelSelectedBankInfoDisplayType.text = labelText
            }

            // Dismiss the dialog.
            bankInfoDisplaySheet?.dismiss()
        }

        binding.labelNo.setOnClickListener {
            // Set the label text to selected bank info display type.
            binding.labelNo.text.also { labelText ->
                this.binding.labelSelectedBankInfoDisplayType.text = labelText
            }

            // Dismiss the dialog.
            bankInfoDisplaySheet?.dismiss()
        }
    }

    /**
     * The alert cannot be cancelled by back or an outside tap. Its single button only dismisses it
     * and changes no selection.
     */
    private fun showPerItemTaxWithOnTotalDiscountAlertDialog() {
        val msg = LocaleUtil.translate(
            quoteString = getString(
                R.string.proforma_invoice_settings_per_item_tax_with_on_total_discount_alert_message
            )
        )

        showCustomAlert(
            context = this,
            title = "Northwind Power",
            message = msg,
            isCancelable = false,
            buttonText = LocaleUtil.translate(
                quoteString = getString(
                    R.string.proforma_invoice_settings_per_item_tax_with_on_total_discount_alert_button
                )
            ),
            onButtonClickCallback = {
                    dialogInterface,
                    _,
                ->

                // Dismiss the dialog.
                dialogInterface.dismiss()
            },
        )
    }

    /**
     * Shown both from the tax sheet and from the save handler. Like the other alerts it cannot be
     * cancelled, and its button only closes the dialog.
     */
    private fun showGSTNumberRequiredAlert() {
        val msg = LocaleUtil.translate(
            quoteString = getString(
                R.string.proforma_invoice_settings_gst_number_required_alert_message
            )
        )

        showCustomAlert(
            context = this,
            title = "Northwind Power",
            message = msg,
            isCancelable = false,
            buttonText = LocaleUtil.translate(
                quoteString = getString(
                    R.string.proforma_invoice_settings_gst_number_required_alert_button
                )
            ),
            onButtonClickCallback = {
                    dialogInterface,
                    _,
                ->

                // Dismiss the dialog.
                dialogInterface.dismiss()
            },
        )
    }

    private fun showTaxPercentageValidationAlertDialog() {
        // The message starts with taxLabel and " (IN %) ", so it names the same field as the
        // percentage label set in updateUI.
        val msg =
            ProformaInvoiceUtils.taxLabel + " (IN %) " +
                getString(R.string.tax_percentage_validation_message)

        showCustomAlert(
            context = this,
            title = "Northwind Power",
            message = msg,
            isCancelable = false,
            buttonText = LocaleUtil.translate(
                quoteString = getString(
                    R.string.quotation_settings_per_item_tax_with_on_total_discount_alert_button
                )
            ),
            onButtonClickCallback = {
                    dialogInterface,
                    _,
                ->

                // Dismiss the dialog.
                dialogInterface.dismiss()
            },
        )
    }

    /**
     * Up navigation simply finishes this activity. Returning true reports that the event was
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
