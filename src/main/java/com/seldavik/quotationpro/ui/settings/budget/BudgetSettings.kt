/*
 * Shows and edits the business's budget settings: document prefix and serial number, discount and
 * tax modes, whether the HSN code and bank details are displayed, top and bottom messages, and a
 * tax rate on the total. onCreate wires the layout, click handlers and observers, then asks
 * SettingsViewModel to fetch the settings. The fetch result fills the fields in updateUI, mostly
 * from BudgetUtils. Bottom sheets write the chosen option's text into the screen's labels, and
 * Save turns that text back into parameter values and sends one flat map to updateSettings. A
 * successful save shows a snackbar whose callback closes the screen once it times out.
 */
package com.seldavik.quotationpro.ui.settings.budget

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
import com.seldavik.quotationpro.databinding.ActivityBudgetSettingsBinding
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
import com.seldavik.quotationpro.utils.BudgetUtils
import com.seldavik.quotationpro.utils.LocaleUtil
import com.seldavik.quotationpro.utils.extension.gone
import com.seldavik.quotationpro.utils.extension.showCustomAlert
import com.seldavik.quotationpro.utils.extension.showKeyboard
import com.seldavik.quotationpro.utils.extension.toEditable
import com.seldavik.quotationpro.utils.extension.visible
import dagger.hilt.android.AndroidEntryPoint

/**
 * Marks the activity for Hilt injection.
 */
@AndroidEntryPoint
class BudgetSettings : BaseActivity<ActivityBudgetSettingsBinding>() {

    /**
     * Scoped to this activity and kept across configuration changes. setupViewModel also hands it
     * to the layout.
     */
    private val settingsViewModel: SettingsViewModel by viewModels()
    /**
     * Each sheet is kept so its own click handlers can dismiss it, and so a tap while it is
     * visible does not open a second copy. A new instance replaces it on every open.
     */
    private var discountTypeSheet: BaseBottomSheet? = null
    private var taxTypeSheet: BaseBottomSheet? = null
    private var productHsnDisplaySheet: BaseBottomSheet? = null
    private var bankInfoDisplaySheet: BaseBottomSheet? = null

    companion object {
        /**
         * Builds an explicit intent with no extras.
         */
        fun getStartIntent(context: Context): Intent =
            Intent(context, BudgetSettings::class.java)
    }

    /**
     * Supplies the inflated binding that the rest of the class reaches its views through.
     */
    override fun createBinding(): ActivityBudgetSettingsBinding =
        ActivityBudgetSettingsBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar()
        setupViewModel()
        bindClickEvents()
        subscribeObserver()

        // Runs last so the click handlers and both observers are already in place when fetch
        // results arrive.
        settingsViewModel.fetchBusinessSettings()
    }

    private fun setupActionBar() {
        supportActionBar?.apply {
            // The title string goes through LocaleUtil.translate before display.
            title = LocaleUtil.translate(getString(R.string.budget_settings_actionbar_title))
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViewModel() {
        // With the lifecycle owner set, layout expressions that read LiveData from the view model
        // update as values change. Without it they would not refresh.
        binding.settingsViewModel = settingsViewModel
        binding.lifecycleOwner = this
    }

    private fun bindClickEvents() {

        // Keep the parent from stealing touches so the message inputs can scroll
        binding.inputTopMessage.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            // Masking the action drops the pointer-index bits, so the lift of the finger is
            // recognised in every case. Only then does the parent get touches back.
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
            // Returning false leaves the event to the EditText itself, so its own scrolling and
            // cursor handling still run.
            false
        }

        binding.inputBottomMessage.setOnTouchListener { view, event ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        // Tapping anywhere on the row focuses the field, puts the cursor after the last character
        // (selection at text length) and opens the keyboard. The serial-number and message rows
        // below repeat this pattern.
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
            // Keys use the settings[...] bracket form, with "group" naming the budget section.
            // Every value is read from what is currently on screen, not from the fetched model.
            val param = HashMap<String, String?>()
            param["group"] = "budget"
            param["businessId"] =
                sessionManager.sessionState.value?.data?.businessId.toString()
            param["settings[budgetPrefix]"] = binding.inputPrefixNumber.text.toString()
            param["settings[budgetNumber]"] = binding.inputSerialNumber.text.toString()
            // The discount and tax labels hold display text. The enum helpers map it back to the
            // parameter value, so the label text must match the enums' display strings exactly.
            param["settings[discount_settings]"] =
                DiscountType.convertDisplayToParamValue(binding.labelSelectedDiscountType.text.toString())
            param["settings[tax_settings]"] =
                TaxType.convertDisplayToParamValue(binding.labelSelectedTaxType.text.toString())
            // The converter's result is nullable, and the safe call passes a null through. The
            // map's String? values allow a null entry here and for bank details below.
            param["settings[is_display_hsn_code]"] =
                DisplayHSNCode.convertDisplayToParamValue(binding.labelSelectedProductHsnType.text?.toString())
                    ?.toString()
            param["settings[top_message]"] = binding.inputTopMessage.text.toString()
            param["settings[bottom_message]"] = binding.inputBottomMessage.text.toString()
            param["settings[is_display_bank_details]"] =
                DisplayBankInfo.convertDisplayToParamValue(binding.labelSelectedBankInfoDisplayType.text.toString())
                    ?.toString()
            // Sent as typed, even when the tax-percentage row is hidden.
            param["settings[tax_rate_on_total]"] = binding.inputTaxInPer.text.toString()

            settingsViewModel.updateSettings(param)
        }
    }

    private fun subscribeObserver() {

        // Every status that carries data refreshes the form. A loading result with data shows it
        // early, and an error result still applies any data before showing the message near the
        // top.
        settingsViewModel.businessSettingsResult.observe(this) {
            when (it.status) {
                Status.LOADING -> {
                    it.data?.let { data -> updateUI(data) }
                }
                Status.SUCCESS -> {
                    it.data?.let { data -> updateUI(data) }
                }
                Status.ERROR -> {
                    it.data?.let { data -> updateUI(data) }
                    showErrorMessage(message = it.message, error = it.error, showOnTop = true, topMargin = 60f)
                }
                else -> {}
            }
        }

        settingsViewModel.updateSettingsResult.observe(this) {
            when (it.status) {
                // Only a success with a body shows the message. Passing callback means the screen
                // closes once that snackbar times out.
                Status.SUCCESS -> {
                    it.data?.let { data ->
                        showSuccessMessage(
                            message = data.message,
                            showOnTop = true,
                            topMargin = 60f,
                            callback = callback
                        )
                    }
                }
                Status.ERROR -> {
                    showErrorMessage(message = it.message, error = it.error, showOnTop = true, topMargin = 60f)
                }
                else -> {}
            }
        }
    }

    private fun updateUI(settingsMap: SettingsMap) {

        // Nothing is changed while quotationSettingsMap is null. Past this point, only the prefix
        // and number come from settingsMap; every other value comes from BudgetUtils.
        if (settingsMap.quotationSettingsMap == null) return

        val business = settingsMap.business

        if (business?.budgetPrefix != null) {
            binding.inputPrefixNumber.setText(business.budgetPrefix?.toEditable())
        } else {
            // With no stored prefix the field gets the default "Budget-" text.
            binding.inputPrefixNumber.setText("Budget-".toEditable())
        }

        // With no stored number the field keeps whatever it already shows.
        if (business?.budgetNumber != null) {
            binding.inputSerialNumber.setText(business.budgetNumber?.toString()?.toEditable())
        }

        // Left at the layout's default text when no discount setting is available. The tax label
        // below follows the same rule.
        if (BudgetUtils.isDiscountSettingsAvailable) {
            binding.labelSelectedDiscountType.setText(
                DiscountType.convertParamToDisplayValue(
                    BudgetUtils.getDiscountSettingsValue()
                )?.toEditable()
            )
        }

        if (BudgetUtils.isTaxSettingsAvailable) {
            binding.labelSelectedTaxType.setText(
                TaxType.convertParamToDisplayValue(
                    BudgetUtils.getTaxSettingsValue()
                )?.toEditable()
            )

            // The tax-percentage row appears only for on-total tax. This matches the visibility
            // set by the tax sheet's options.
            if (BudgetUtils.isOnTotalTaxApplied) {
                binding.llTaxInPer.visible()
            } else {
                binding.llTaxInPer.gone()
            }
        }

        // Filled only when a rate-on-total setting exists. Otherwise the input keeps its current
        // text.
        if (BudgetUtils.isTaxRateOnTotalTaxSettingAvailable) {
            binding.inputTaxInPer.setText(BudgetUtils.taxRateOnTotalTax.toString().toEditable())
        }

        // Unlike discount and tax, the HSN and bank labels are always overwritten from
        // BudgetUtils.
        binding.labelSelectedProductHsnType.setText(
            DisplayHSNCode.convertParamToDisplayValue(
                BudgetUtils.isDisplayHSNCode()
            )
        )

        binding.labelSelectedBankInfoDisplayType.setText(
            DisplayBankInfo.convertParamToDisplayValue(
                BudgetUtils.isDisplayBankDetail()
            )
        )

        binding.inputTopMessage.setText(BudgetUtils.getHeaderMessage().toEditable())

        binding.inputBottomMessage.setText(BudgetUtils.getFooterMessage().toEditable())

        // Both tax labels are built from getTaxLabel, so their wording follows whatever that
        // returns.
        binding.labelTax.setText(BudgetUtils.getTaxLabel() + " Display")

        binding.labelTaxInPer.setText(BudgetUtils.getTaxLabel() + " (IN %)")

        // Joins the localized prefix string, the HSN label and the word "Display", separated by
        // spaces.
        binding.labelProductHsn.setText(
            getString(R.string.budget_settings_hsn_display_label) + " " +
                    BudgetUtils.getHSNCodeLabel() + " Display"
        )
    }

    private fun showDiscountTypeSheet() {
        // Ignores the tap while the previous sheet is still visible.
        if (discountTypeSheet?.isVisible == true) return

        // bindingAttached receives a generic binding and casts it to this sheet's type. Inside it,
        // binding is the sheet's binding and this.binding is the activity's.
        discountTypeSheet = BaseBottomSheet(layoutResId = R.layout.dialog_sheet_discount_type,
            style = R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, _binding, _, _ ->
                val binding = _binding as DialogSheetDiscountTypeBinding
                binding.labelNoDiscount.setOnClickListener {
                    this.binding.labelSelectedDiscountType.text = binding.labelNoDiscount.text
                    discountTypeSheet?.dismiss()
                }
                binding.labelPerItemDiscount.setOnClickListener {
                    this.binding.labelSelectedDiscountType.text =
                        binding.labelPerItemDiscount.text
                    discountTypeSheet?.dismiss()
                }
                binding.labelOnTotalDiscount.setOnClickListener {
                    this.binding.labelSelectedDiscountType.text =
                        binding.labelOnTotalDiscount.text
                    discountTypeSheet?.dismiss()
                    // Picking on-total discount while the tax label reads per-item (compared after
                    // trimming) triggers a warning. The same check runs the other way in the tax
                    // sheet.
                    if (this.binding.labelSelectedTaxType.text.toString()
                            .trim() == TaxType.PER_ITEM.displayValue
                    ) {
                        showPerItemTaxWithOnTotalDiscountAlertDialog()
                    }
                }
            },
            skipCollapsed = true
        )
        // Shown with an empty tag, so the sheet is tracked through the field rather than looked up
        // by tag.
        discountTypeSheet?.show(supportFragmentManager, "")
    }

    private fun showTaxTypeSheet() {
        if (taxTypeSheet?.isVisible == true) return

        taxTypeSheet = BaseBottomSheet(layoutResId = R.layout.dialog_sheet_tax_type,
            style = R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, _binding, _, _ ->
                val binding = _binding as DialogSheetTaxTypeBinding
                binding.labelNoTax.setOnClickListener {
                    // No tax and per-item tax both hide the percentage row. Only on-total tax
                    // shows it.
                    this.binding.labelSelectedTaxType.text = binding.labelNoTax.text
                    this.binding.llTaxInPer.gone()
                    taxTypeSheet?.dismiss()
                }
                binding.labelPerItemTax.setOnClickListener {
                    this.binding.labelSelectedTaxType.text =
                        binding.labelPerItemTax.text
                    this.binding.llTaxInPer.gone()
                    taxTypeSheet?.dismiss()
                    // Mirror of the discount-sheet check: choosing per-item tax while on-total
                    // discount is selected raises the same warning.
                    if (this.binding.labelSelectedDiscountType.text.toString()
                            .trim() == DiscountType.ON_TOTAL.displayValue
                    ) {
                        showPerItemTaxWithOnTotalDiscountAlertDialog()
                    }
                }
                binding.labelOnTotalTax.setOnClickListener {
                    this.binding.labelSelectedTaxType.text = binding.labelOnTotalTax.text
                    this.binding.llTaxInPer.visible()
                    taxTypeSheet?.dismiss()
                }
            },
            skipCollapsed = true
        )
        taxTypeSheet?.show(supportFragmentManager, "")
    }

    private fun showProductHsnDisplaySheet() {
        if (productHsnDisplaySheet?.isVisible == true) return

        productHsnDisplaySheet = BaseBottomSheet(layoutResId = R.layout.dialog_sheet_product_hsn_display,
            style = R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, _binding, _, _ ->
                val binding = _binding as DialogSheetProductHsnDisplayBinding
                binding.labelYes.setOnClickListener {
                    // Copies the option's own text, so Save's converter receives exactly the
                    // display string it expects.
                    this.binding.labelSelectedProductHsnType.text =
                        binding.labelYes.text
                    productHsnDisplaySheet?.dismiss()
                }
                binding.labelNo.setOnClickListener {
                    this.binding.labelSelectedProductHsnType.text = binding.labelNo.text
                    productHsnDisplaySheet?.dismiss()
                }
            },
            skipCollapsed = true
        )
        productHsnDisplaySheet?.show(supportFragmentManager, "")
    }

    private fun showBankInfoDisplaySheet() {
        if (bankInfoDisplaySheet?.isVisible == true) return

        bankInfoDisplaySheet = BaseBottomSheet(layoutResId = R.layout.dialog_sheet_bank_info_display,
            style = R.style.BottomSheetStyle,
            dismissOnOutsideTouch = true,
            bindingAttached = { _, _binding, _, _ ->
                val binding = _binding as DialogSheetBankInfoDisplayBinding
                binding.labelYes.setOnClickListener {
                    // Same yes/no pattern as the HSN sheet, writing into the bank-info label.
                    this.binding.labelSelectedBankInfoDisplayType.text =
                        binding.labelYes.text
                    bankInfoDisplaySheet?.dismiss()
                }
                binding.labelNo.setOnClickListener {
                    this.binding.labelSelectedBankInfoDisplayType.text = binding.labelNo.text
                    bankInfoDisplaySheet?.dismiss()
                }
            },
            skipCollapsed = true
        )
        bankInfoDisplaySheet?.show(supportFragmentManager, "")
    }

    /**
     * Informational only: the alert cannot be cancelled, its single button just dismisses it, and
     * both selections stay as chosen.
     */
    private fun showPerItemTaxWithOnTotalDiscountAlertDialog() {
        showCustomAlert(
            context = this,
            title = "Brightline Works",
            message = LocaleUtil.translate(getString(R.string.budget_settings_per_item_tax_with_on_total_discount_alert_message)),
            isCancelable = false,
            buttonText = LocaleUtil.translate(getString(R.string.budget_settings_per_item_tax_with_on_total_discount_alert_button)),
            onButtonClickCallback = { dialog, _ ->
                dialog.dismiss()
            }
        )

    }

    /**
     * Public property read by the update observer. Created with the activity, so it already exists
     * when the first save result arrives.
     */
    val callback = object : BaseTransientBottomBar.BaseCallback<Snackbar>() {

        // Adds nothing beyond the base behaviour.
        override fun onShown(transientBottomBar: Snackbar) {
            super.onShown(transientBottomBar)
        }

        override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
            super.onDismissed(transientBottomBar, event)
            // Only a timeout closes the screen. A swipe, an action click or a replacing snackbar
            // leaves it open.
            if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_TIMEOUT) finish()
        }
    }

    /**
     * The up arrow closes the screen, and returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
