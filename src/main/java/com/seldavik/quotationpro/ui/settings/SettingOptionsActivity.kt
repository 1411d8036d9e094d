/*
 * Builds the settings hub screen, which lists rows that open other settings, account and support
 * screens, with each row shown or hidden by the user's role, feature checks and loaded business
 * settings. onCreate wires the binding, the result launcher, the click handlers and the observers,
 * then asks the view model for business settings. Row visibility is decided in layers: setupUI and
 * onRestoreAppInstanceState apply role and permission rules first, and every business-settings
 * emission runs updateUI, which re-gates the document rows by feature flag and admin role. The
 * session observer sends the user to the auth screen once the session loses its token.
 */
package com.seldavik.quotationpro.ui.settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.net.toUri
import com.seldavik.quotationpro.BuildConfig
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.data.model.local.business.SettingsMap
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.databinding.ActivitySettingOptionsBinding
import com.seldavik.quotationpro.ui.attachment.AttachmentListActivity
import com.seldavik.quotationpro.ui.base.BaseActivity
import com.seldavik.quotationpro.ui.business.BusinessInfoActivity
import com.seldavik.quotationpro.ui.contact_us.ContactUsActivity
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
import com.seldavik.quotationpro.utils.AppSettingsUtils
import com.seldavik.quotationpro.utils.AppUtils
import com.seldavik.quotationpro.utils.BudgetUtils
import com.seldavik.quotationpro.utils.DeliveryNoteUtils
import com.seldavik.quotationpro.utils.IntentUtils
import com.seldavik.quotationpro.utils.InvoiceUtils
import com.seldavik.quotationpro.utils.LocaleUtil
import com.seldavik.quotationpro.utils.ProformaInvoiceUtils
import com.seldavik.quotationpro.utils.PurchaseOrderUtils
import com.seldavik.quotationpro.utils.QuotationUtils
import com.seldavik.quotationpro.utils.extension.gone
import com.seldavik.quotationpro.utils.extension.showCustomAlert
import com.seldavik.quotationpro.utils.extension.startActivity
import com.seldavik.quotationpro.utils.extension.visible
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SettingOptionsActivity : BaseActivity<ActivitySettingOptionsBinding>() {

  /**
   * Set in registerLauncher during onCreate; the column and custom settings click handlers pass it
   * on, so it must be assigned before any of those rows can be tapped.
   */
  private lateinit var resultLauncher: ActivityResultLauncher<Intent>

  private val settingsViewModel: SettingsViewModel by viewModels()

  /**
   * Observers are attached before fetchBusinessSettings is called, so the first emissions of that
   * request reach updateUI.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupActionBar()
    setupUI()
    setupViewModel()
    registerLauncher()
    bindClickEvents()
    subscribeObserver()
    settingsViewModel.fetchBusinessSettings()
  }

  private fun setupActionBar() {
    supportActionBar?.apply {
      title = LocaleUtil.translate(getString(R.string.settings_actionbar_title))
    }
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  private fun setupUI() {
    // The support pin shows the current session's userId, read once here and not refreshed if the
    // session changes later.
    binding.labelSupportPin.text = "${getString(R.string.contact_us_support_pin)} : ${sessionManager.sessionState.value?.data?.userId}"
    binding.labelAppVersion.text = "App Version : ${BuildConfig.VERSION_NAME}"

    if (sessionManager.isAdmin()) {
      binding.labelSupportPin.visible()
      binding.llCustomHeading.visible()
      binding.llQuotationSettings.visible()
      binding.llDateSettings.visible()
      binding.llManageSalesperson.visible()
    } else {
      binding.llCustomHeading.gone()
      binding.llQuotationSettings.gone()
      binding.llDateSettings.gone()
      binding.labelSupportPin.gone()
      binding.llManageSalesperson.gone()
    }
    // Runs after the role branch above and sets the same rows again, so its choices are what the
    // screen ends with.
    onRestoreAppInstanceState()
  }

  /**
   * Applies the role-based row set: admins see every row and heading, others see only My Account
   * and Logout under the account heading. The permission check at the end overrides the Business
   * Info row for both roles.
   */
  override fun onRestoreAppInstanceState() {
    if (sessionManager.isAdmin()) {
      // Show all options
      binding.llMyAccount.visible()
      binding.llBusinessInfo.visible()
      binding.llManageSalesperson.visible()
      binding.llCustomHeading.visible()
      binding.llQuotationSettings.visible()
      binding.llInvoiceSettings.visible()
      binding.llPurchaseOrderSettings.visible()
      binding.llProformaInvoiceSettings.visible()
      binding.llDeliveryNoteSettings.visible()
      binding.llDateSettings.visible()
      binding.llSubscriptionSettings.visible()
      binding.llContactMe.visible()
      binding.llRateUs.visible()
      binding.llShareApp.visible()
      binding.llLogout.visible()
      binding.labelHeadingAccount.visible()
      binding.labelHeadingQuotationInvoice.visible()
      binding.labelHeadingSupport.visible()
      // The attachment row starts hidden in the layout and is only shown here, to an admin with
      // attachments enabled.
      if (QuotationUtils.isAttachmentEnabled()) {
        binding.llManageAttachment.visible()
      }
    } else {
      // Show only the account and logout options
      binding.llMyAccount.visible()
      binding.llBusinessInfo.gone()
      binding.llManageSalesperson.gone()
      binding.llCustomHeading.gone()
      binding.llQuotationSettings.gone()
      binding.llInvoiceSettings.gone()
      binding.llPurchaseOrderSettings.gone()
      binding.llProformaInvoiceSettings.gone()
      binding.llDeliveryNoteSettings.gone()
      binding.llDateSettings.gone()
      binding.llSubscriptionSettings.gone()
      binding.llContactMe.gone()
      binding.llRateUs.gone()
      binding.llShareApp.gone()
      binding.llLogout.visible()
      binding.labelHeadingAccount.visible()
      binding.labelHeadingQuotationInvoice.gone()
      binding.labelHeadingSupport.gone()
    }
    // Subscription settings are hidden for every user
    binding.llSubscriptionSettings.gone()

    // A non-admin with this permission still gets Business Info, and an admin without it loses the
    // row.
    if (AppUtils.isAuthUserCanAccessFeature("canAccessBusiness")) {
      binding.llBusinessInfo.visible()
    } else {
      binding.llBusinessInfo.gone()
    }

  }

  private fun setupViewModel() {
    // Binding variables for the layout's data binding; lifecycleOwner lets bound LiveData update
    // the views while this activity is active.
    binding.sessionManager = sessionManager
    binding.settingsViewModel = settingsViewModel
    binding.lifecycleOwner = this
  }

  private fun bindClickEvents() {
    binding.llContactMe.setOnClickListener {
      startActivity(ContactUsActivity::class.java)
    }
    binding.llMyAccount.setOnClickListener {
      startActivity(ProfileActivity::class.java)
    }

    binding.llBusinessInfo.setOnClickListener {
      startActivity(BusinessInfoActivity.getStartIntent(
        this,
        "FOR_UPDATE"
      ))
    }
    binding.llManageSalesperson.setOnClickListener {
      startActivity(SalespersonListActivity.getStartIntent(this))
    }
    binding.llQuotationSettingsMenu.setOnClickListener {
      startActivity(QuotationSettingsMenuActivity::class.java)
    }
    binding.llSubscriptionSettings.setOnClickListener {
    }

    // Opens the store listing through the market URI; if no app can handle it, the
    // ActivityNotFoundException is caught and the same listing is opened as a web URL instead.
    binding.llRateUs.setOnClickListener {
      try {
        startActivity(
          Intent(
            Intent.ACTION_VIEW,
            "market://details?id=app.quotationmaker.duosolar".toUri()
          )
        )
      } catch (anfe: ActivityNotFoundException) {
        startActivity(
          Intent(
            Intent.ACTION_VIEW,
            "https://play.google.com/store/apps/details?id=app.quotationmaker.duosolar".toUri()
          )
        )
      }
    }
    binding.llShareApp.setOnClickListener {
      IntentUtils.shareMyApp(
        this,
        "https://play.google.com/store/apps/details?id=app.quotationmaker.duosolar",
        getString(R.string.app_name),
        ""
      )
    }
    binding.llCustomHeading.setOnClickListener {
      // Launched through resultLauncher rather than startActivity so that a reset flag in the
      // result can trigger a settings reload.
      ColumnSettingsActivity.showScreen(resultLauncher, this)
    }
    binding.llQuotationSettings.setOnClickListener {
      startActivity(QuotationSettings.getStartIntent(this))
    }
    binding.llPurchaseOrderSettings.setOnClickListener {
      startActivity(PurchaseOrderSettings.getStartIntent(this))
    }
    binding.llInvoiceSettings.setOnClickListener {
      startActivity(InvoiceSettings.getStartIntent(this))
    }
    binding.llProformaInvoiceSettings.setOnClickListener {
      startActivity(ProformaInvoiceSettings.getStartIntent(this))
    }
    binding.llDeliveryNoteSettings.setOnClickListener {
      startActivity(DeliveryNoteSettings.getStartIntent(this))
    }
    binding.llBudgetSettings.setOnClickListener {
      startActivity(BudgetSettings.getStartIntent(this))
    }
    binding.llDateSettings.setOnClickListener {
      // The second argument is passed as true; its meaning is defined by DateAndCurrencySettings.
      startActivity(DateAndCurrencySettings.getStartIntent(this, true))
    }
    binding.llLogout.setOnClickListener {
      showLogoutAlertDialog()
    }
    binding.llCustomSettings.setOnClickListener {
      CustomSettingsActivity.showScreen(resultLauncher, this)
    }
    binding.llManageAttachment.setOnClickListener {
      startActivity(AttachmentListActivity.getStartIntent(
        this
      ))
    }
  }

  private fun subscribeObserver() {
    // A SUCCESS state with no token or with userId -1 is treated as signed out and sends the user
    // to the auth screen; ERROR states only show a message.
    sessionManager.sessionState.observe(this) {
      when (it?.status) {
        Status.ERROR -> showErrorMessage(message = it.message, error = it.error)
        Status.SUCCESS -> {
          if (it.data?.token == null || it.data?.userId == -1L)
            navAuthActivity()
        }

        else -> {}
      }
    }

    // Any non-null data is applied in all three statuses, so cached settings stay on screen while
    // loading and when the request fails, with the error message shown on top.
    settingsViewModel.businessSettingsResult.observe(this) {
      when (it.status) {
        Status.ERROR -> {
          if (it.data != null) {
            updateUI(it.data)
          }
          showErrorMessage(message = it.message, error = it.error)
        }

        Status.SUCCESS -> {
          if (it.data != null) {
            updateUI(it.data)
          }
        }

        Status.LOADING -> {
          if (it.data != null) {
            updateUI(it.data)
          }
        }

        else -> {}
      }
    }

    settingsViewModel.activeSubscriptionDetailResult.observe(this) {
      when (it.status) {
        Status.ERROR -> {
          showErrorMessage(message = it.message, error = it.error)
        }

        Status.SUCCESS -> {
          it.data
        }

        else -> {}
      }
    }
  }

  /**
   * Rebuilds the custom heading label and re-gates the rows that depend on feature flags. It runs
   * on every business-settings emission, so it can override the visibility set earlier by
   * onRestoreAppInstanceState; the budget row is set only here.
   */
  private fun updateUI(data: SettingsMap) {
    // Joins only the non-blank labels; for example tax "GST", HSN code "" and other charges
    // "Freight" give the heading text followed by "(GST, Freight)", and all-blank labels leave
    // "()".
    binding.labelCustomHeading.text = StringBuffer().apply {
      append(getString(R.string.quotation_settings_menu_custom_heading_label))
      append("(")
      append(
        listOf(AppSettingsUtils.taxLabel, AppSettingsUtils.HSNCodeLabel,
          AppSettingsUtils.otherChargesLabel
        )
          .filter { it.isNotBlank() }
          .joinToString(", ")
      )
      append(")")
    }
    // The custom settings row appears only when the loaded map holds the "is_display_total" key; a
    // null map hides it.
    if (data.customSettingsMap?.containsKey("is_display_total") == true) {
      binding.llCustomSettings.visible()
    } else {
      binding.llCustomSettings.gone()
    }
    // Each document row needs both its feature flag and the admin role, so a feature switched on
    // for a non-admin still hides the row.
    if (QuotationUtils.isFeatureEnabled() && sessionManager.isAdmin())
      binding.llQuotationSettings.visible()
    else
      binding.llQuotationSettings.gone()

    if (InvoiceUtils.isFeatureEnabled() && sessionManager.isAdmin())
      binding.llInvoiceSettings.visible()
    else
      binding.llInvoiceSettings.gone()

    if (PurchaseOrderUtils.isFeatureEnabled() && sessionManager.isAdmin())
      binding.llPurchaseOrderSettings.visible()
    else
      binding.llPurchaseOrderSettings.gone()

    if (ProformaInvoiceUtils.isFeatureEnabled() && sessionManager.isAdmin())
      binding.llProformaInvoiceSettings.visible()
    else
      binding.llProformaInvoiceSettings.gone()

    if (DeliveryNoteUtils.isFeatureEnabled() && sessionManager.isAdmin())
      binding.llDeliveryNoteSettings.visible()
    else
      binding.llDeliveryNoteSettings.gone()

    if (BudgetUtils.isFeatureEnabled() && sessionManager.isAdmin())
      binding.llBudgetSettings.visible()
    else
      binding.llBudgetSettings.gone()
  }

  private fun registerLauncher() {
    // The registration happens during onCreate, as the Activity Result API requires before the
    // activity starts. Settings are reloaded only when the launched screen returns RESULT_OK with
    // the reset extra set to true; a cancelled result or a missing extra changes nothing.
    resultLauncher =
      registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
        if (result?.resultCode == RESULT_OK && result.data != null && result.data?.getBooleanExtra(
            "com.seldavik.quotationpro.EXTRA_SHOULD_RESET_LIST", false
          ) == true
        ) {
          settingsViewModel.fetchBusinessSettings()
        }
      }
  }

  /**
   * Returns without a dialog while the session state is loading, so logout cannot be started
   * during a session operation already in progress.
   */
  private fun showLogoutAlertDialog() {
    if (sessionManager.sessionState.value?.status?.isLoading == true)
      return

    showCustomAlert(
      context = this,
      title = LocaleUtil.translate(getString(R.string.profile_logout_alert_title)),
      message = LocaleUtil.translate(getString(R.string.profile_logout_alert_message)),
      isCancelable = true,
      positiveButtonText = LocaleUtil.translate(getString(R.string.profile_logout_alert_positive_button)),
      positiveButtonAction = { dialog, _ ->
        sessionManager.logout()
        dialog.dismiss()
      },
      negativeButtonText = LocaleUtil.translate(getString(R.string.profile_logout_alert_negative_button)),
      negativeButtonAction = { dialog, _ ->
        dialog.dismiss()
      })
  }

  /**
   * Up navigation just finishes this activity and returns to whichever screen launched it.
   */
  override fun onSupportNavigateUp(): Boolean {
    finish()
    return true
  }

  override fun createBinding() = ActivitySettingOptionsBinding.inflate(layoutInflater)

  companion object {
    // Builds a plain explicit intent with no extras; the screen reads everything it needs from the
    // session and the view model.
    fun getStartIntent(context: Context) = Intent(context, SettingOptionsActivity::class.java)
  }
}
