/*
 * Home screen that sends inventory managers elsewhere and otherwise shows a two-column grid of
 * feature cards plus fixed shortcut rows. It also reacts to notification or migration extras in
 * its start intent, keeps the signed-in user's header in sync through the view model, and
 * re-checks for a forced update whenever a foreground broadcast arrives. onCreate runs the setup
 * in a fixed order: the card adapter must exist before manageAccessFeatures fills it. The
 * broadcast receivers are active only between onStart and onStop. Back navigation never leaves
 * silently; it asks for confirmation and then closes the task's activities.
 */
package com.seldavik.quotationpro.ui.home

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import coil.Coil
import coil.load
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.extension.send
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.seldavik.quotationpro.R
import com.seldavik.quotationpro.data.model.local.auth.AuthUserEntity
import com.seldavik.quotationpro.data.model.remote.notification.NotificationPayload
import com.seldavik.quotationpro.data.remote.Status
import com.seldavik.quotationpro.databinding.ActivityHomeBinding
import com.seldavik.quotationpro.databinding.DialogSheetNotificationInfoBinding
import com.seldavik.quotationpro.ui.app.VideoActivity
import com.seldavik.quotationpro.ui.app.WebViewActivity
import com.seldavik.quotationpro.ui.base.BaseActivity
import com.seldavik.quotationpro.ui.base.BaseBottomSheet
import com.seldavik.quotationpro.ui.budget_followup.BudgetFollowupListActivity
import com.seldavik.quotationpro.ui.budget_list.list.BudgetListActivity
import com.seldavik.quotationpro.ui.business.BusinessInfoActivity
import com.seldavik.quotationpro.ui.category.CategoryListActivity
import com.seldavik.quotationpro.ui.contact_us.ContactUsActivity
import com.seldavik.quotationpro.ui.customer.CustomerListActivity
import com.seldavik.quotationpro.ui.delivery_note_list.list.DeliveryNoteListActivity
import com.seldavik.quotationpro.ui.inventory.home.InventoryHomeActivity
import com.seldavik.quotationpro.ui.invoice_list.list.InvoiceListActivity
import com.seldavik.quotationpro.ui.make_budget.generate_quotation.MakeBudgetActivity
import com.seldavik.quotationpro.ui.make_delivery_note.generate.MakeDeliveryNoteActivity
import com.seldavik.quotationpro.ui.make_invoice.generate_invoice.MakeInvoiceActivity
import com.seldavik.quotationpro.ui.make_proforma_invoice.generate_proforma_invoice.MakeProformaInvoiceActivity
import com.seldavik.quotationpro.ui.make_purchase_order.generate_purchase_order.MakePurchaseOrderActivity
import com.seldavik.quotationpro.ui.make_quotation.generate_quotation.MakeQuotationActivity
import com.seldavik.quotationpro.ui.notification.NotificationActivity
import com.seldavik.quotationpro.ui.profile.ProfileActivity
import com.seldavik.quotationpro.ui.proforma_invoice_list.list.ProformaInvoiceListActivity
import com.seldavik.quotationpro.ui.purchase_order_list.list.PurchaseOrderListActivity
import com.seldavik.quotationpro.ui.quotation_followup.FollowupListActivity
import com.seldavik.quotationpro.ui.quotation_list.FromSection
import com.seldavik.quotationpro.ui.quotation_list.list.QuotationListActivity
import com.seldavik.quotationpro.ui.settings.SettingOptionsActivity
import com.seldavik.quotationpro.ui.terms.TermsListActivity
import com.seldavik.quotationpro.utils.AppUtils
import com.seldavik.quotationpro.utils.BudgetUtils
import com.seldavik.quotationpro.utils.CommonUtils
import com.seldavik.quotationpro.utils.DeliveryNoteUtils
import com.seldavik.quotationpro.utils.ForceUpdateChecker
import com.seldavik.quotationpro.utils.GridItemDecoration
import com.seldavik.quotationpro.utils.InventoryUtils
import com.seldavik.quotationpro.utils.InvoiceUtils
import com.seldavik.quotationpro.utils.LocaleUtil
import com.seldavik.quotationpro.utils.ProformaInvoiceUtils
import com.seldavik.quotationpro.utils.PurchaseOrderUtils
import com.seldavik.quotationpro.utils.QuotationUtils
import com.seldavik.quotationpro.utils.extension.startActivity
import com.seldavik.quotationpro.utils.extension.showCustomAlert
import com.seldavik.quotationpro.utils.extension.titlecaseFirstCharIfItIsLowercase
import com.seldavik.quotationpro.utils.extension.dp2px
import com.seldavik.quotationpro.utils.extension.gone
import com.seldavik.quotationpro.utils.extension.visible
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt entry point, so the Hilt-backed view model resolved by viewModels() and anything the base
 * class injects are ready once super.onCreate has run.
 */
@AndroidEntryPoint
class HomeActivity : BaseActivity<ActivityHomeBinding>() {

    private var syncDataSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Scoped to this activity and kept across configuration changes, so the LiveData observed
     * below can keep its latest value while the activity is recreated.
     */
    private val homeViewModel: HomeViewModel by viewModels()
    /**
     * Read from the "fcm_type" extra in getIntentData; null or empty means the activity was not
     * opened from a notification.
     */
    private var notificationType: String? = null
    /**
     * Raw JSON (or plain message text for update notifications) taken from the "fcm_data" extra;
     * it is parsed only when the type is not the app-update type.
     */
    private var notificationPayloadData: String? = null
    private var notificationInfoSheet: BaseBottomSheet? = null
    /**
     * Initialised only in setupRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException, which is why setupRecyclerView runs before
     * onRestoreAppInstanceState in onCreate.
     */
    private lateinit var listAdapter: HomeCardListAdapter
    private val TAG = "HomeActivity"
    /**
     * Overrides the base class hook by inflating the generated binding for this screen's layout
     * with the activity's own inflater.
     */
    override fun createBinding(): ActivityHomeBinding {
        return ActivityHomeBinding.inflate(layoutInflater)
    }

    /**
     * The calls below run in order and each one depends on the setup before it, so reorder them
     * only with care.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() only marks the activity to close and does not return from onCreate, so every
        // later step in this method still runs on this instance.
        redirectInventoryManagerIfNecessary()
        // Must run before any UI reacts to user data so that notification and migration dialogs
        // come straight from the launch intent.
        getIntentData()
        // Creates listAdapter; manageAccessFeatures (reached through onRestoreAppInstanceState
        // below) needs it.
        setupRecyclerView()
        bindViewEvents()
        // Observers are attached before attemptSync fires its requests, so every state the
        // requests publish reaches updateUserUI and the error handling.
        subscribeObservers()
        attemptSync()
        checkForceUpdate()
        // The grant result is ignored; the request is only sent so the system can show its prompt.
        askNotificationPermission()
        exitOnBackPressed()
        // Computes which rows and cards the current user may see and loads the filtered card list
        // into the adapter.
        onRestoreAppInstanceState()
    }

    /**
     * Reads the same extra keys that getStartIntent writes and picks at most one notification UI:
     * the update dialog for the app-update type, or the notification dialog for a parsed payload
     * of a known type.
     */
    private fun getIntentData() {
        notificationType = intent?.extras?.getString("fcm_type")
        notificationPayloadData = intent?.extras?.getString("fcm_data")
        Log.i(TAG, "notification Type: $notificationType")
        Log.i(TAG, "notificationPayloadData: $notificationPayloadData")

        // toString() turns a missing extra into the text "null", so only an explicit
        // "FROM_MIGRATION" value shows the migration dialog.
        if (intent?.extras?.getString("com.seldavik.quotationpro.EXTRA_FROM").toString() == "FROM_MIGRATION") {
            showMigrationSuccessDialog()
        }

        // Nothing happens unless a type was passed. For example, type "app-update-notification"
        // with no data shows the update dialog with the default message, while any other type
        // needs non-empty data to continue.
        if (!notificationType.isNullOrEmpty()) {
            if (notificationType == "app-update-notification") {
                // For update notifications the data extra is plain message text, not JSON, and the
                // resource string is used when it is absent.
                val message = notificationPayloadData ?: getString(R.string.force_update_alert_message)
                showAppUpdateAlertDialog(message)
            } else if (!notificationPayloadData.isNullOrEmpty()) {
                // Gson maps the JSON onto NotificationPayload; the nullable let below also covers
                // input that parses to null.
                val notificationPayload =
                    Gson().fromJson(notificationPayloadData, NotificationPayload::class.java)
                notificationPayload?.let { payload ->
                    payload.type?.let { notificationType ->
                        when (notificationType) {
                            "webURL",
                            "contactUs",
                            "general",
                            "WhatsApp" -> {
                                // Only these four payload types open the dialog; any other type,
                                // or a payload with no type, is silently ignored. Example:
                                // {"type":"general","title":"Hi"} opens the dialog without a
                                // cancel button.
                                showNotificationInfoSheet(payload)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * The adapter starts with an empty list and is filled later by manageAccessFeatures. A card
     * tap hands the tapped item to handleClickEvent.
     */
    private fun setupRecyclerView() {
        listAdapter = HomeCardListAdapter(arrayListOf()) { _, cardItem ->
            handleClickEvent(cardItem)
        }
        binding.rvCard.apply {
            // Two columns; the spanCount given to the decoration below must match this value, or
            // the spacing is computed for the wrong number of columns.
            layoutManager = GridLayoutManager(context, 2)
            adapter = listAdapter
            // Adds 16dp, converted to pixels, between cards and along the outer edges because
            // includeEdge is true.
            addItemDecoration(
                GridItemDecoration(
                    spacing = 16f.dp2px,
                    spanCount = 2,
                    includeEdge = true
                )
            )
        }
    }

    /**
     * Wires the fixed header and row shortcuts. Several of them open the same screens, with the
     * same arguments, as the matching grid cards in handleClickEvent, so a change to one
     * destination usually needs the same change in the other place.
     */
    private fun bindViewEvents() {
        binding.cardUserProfile.setOnClickListener {
            startActivity(ProfileActivity::class.java)
        }

        binding.cardNotification.setOnClickListener {
            startActivity(NotificationActivity::class.java)
        }

        binding.cardSettings.setOnClickListener {
            startActivity(SettingOptionsActivity.getStartIntent(this))
        }

        binding.cardContainer.llNotification.setOnClickListener {
            startActivity(NotificationActivity::class.java)
        }

        binding.llBusinessInfo.setOnClickListener {
            startActivity(BusinessInfoActivity.getStartIntent(this, "FOR_UPDATE"))
        }

        binding.llCustomer.setOnClickListener {
            startActivity(CustomerListActivity.getStartIntent(this))
        }

        binding.llCategory.setOnClickListener {
            startActivity(CategoryListActivity.getStartIntent(this))
        }

        binding.llProduct.setOnClickListener {
            startActivity(CategoryListActivity.getStartIntent(this))
        }

        binding.llTerms.setOnClickListener {
            startActivity(TermsListActivity.getStartIntent(this))
        }

        binding.cardContainer.llQuotation.setOnClickListener {
            startActivity(QuotationListActivity.getStartIntent(this, FromSection.QUOTATION))
        }

        binding.cardContainer.llMakeQuotation.setOnClickListener {
            startActivity(
                MakeQuotationActivity.getStartIntent(
                    this,
                    MakeQuotationActivity.QuotationType.DEFAULT_MAKE_QUOTATION,
                    fromSection = FromSection.QUOTATION
                )
            )
        }

        binding.cardContainer.llAppSettings.setOnClickListener {
            startActivity(SettingOptionsActivity.getStartIntent(this))
        }

        binding.cardContainer.llFollowup.setOnClickListener {
            startActivity(FollowupListActivity.getStartIntent(this, FromSection.QUOTATION))
        }

        binding.cardContainer.llContactUs.setOnClickListener {
            startActivity(ContactUsActivity::class.java)
        }

        binding.imgYoutube.setOnClickListener {
            startActivity(VideoActivity::class.java)
        }

        binding.cardContainer.llMakeInvoice.setOnClickListener {
            // Same arguments as the MAKE_INVOICE branch in handleClickEvent, keeping the shortcut
            // and the card on the same default create flow.
            startActivity(MakeInvoiceActivity.getStartIntent(this, false, false, null, null, MakeInvoiceActivity.InvoiceType.DEFAULT_MAKE_INVOICE, null))
        }

        binding.cardContainer.llInvoiceList.setOnClickListener {
            startActivity(InvoiceListActivity.getStartIntent(this))
        }

        binding.cardContainer.llMakeProformaInvoice.setOnClickListener {
            startActivity(MakeProformaInvoiceActivity.getStartIntent(this, false, false, null, null, MakeProformaInvoiceActivity.ProformaInvoiceType.DEFAULT_MAKE_PROFORMA_INVOICE, null))
        }

        binding.cardContainer.llProformaInvoiceList.setOnClickListener {
            startActivity(ProformaInvoiceListActivity.getStartIntent(this))
        }

        binding.cardContainer.llMakePurchaseOrder.setOnClickListener {
            startActivity(MakePurchaseOrderActivity.getStartIntent(this))
        }

        binding.cardContainer.llPurchaseOrderList.setOnClickListener {
            startActivity(PurchaseOrderListActivity.getStartIntent(this))
        }

        binding.cardContainer.llQuotationTemplate.setOnClickListener {
            // Same list screen as the quotation list shortcut, but with FromSection.TEMPLATE, so
            // the list opens in template mode.
            startActivity(QuotationListActivity.getStartIntent(this, FromSection.TEMPLATE))
        }
    }

    /**
     * Routes view-model results into the UI. Only a LOADING emission that carries data calls
     * updateUserUI with fromLoadingStatus true, which is the only path that runs the
     * profile-completeness check.
     */
    private fun subscribeObservers() {
        homeViewModel.authUserResult.observe(this) { authUserResultResource ->
            when (authUserResultResource.status) {
                Status.LOADING -> {
                    // Cached user data can arrive while loading, so the header fills in before the
                    // network result and the completeness check runs on that cached copy.
                    authUserResultResource.data?.let { authUserResult ->
                        updateUserUI(authUserResult, true)
                    }
                }

                Status.ERROR -> {
                    // The error message is shown first; any data attached to the error still
                    // refreshes the header, but without the completeness check.
                    showErrorMessage(
                        message = authUserResultResource.message,
                        error = authUserResultResource.error
                    )
                    authUserResultResource.data?.let { authUserResult ->
                        updateUserUI(authUserResult)
                    }
                }

                Status.SUCCESS -> {
                    authUserResultResource.data?.let { authUserResult ->
                        updateUserUI(authUserResult)
                    }
                }

                else -> {
                    // Nothing to do here...
                }
            }
        }
        // Device registration has no visible success state; only its failure message reaches the
        // user.
        homeViewModel.registerDeviceResult.observe(this) { resource ->
            when (resource?.status) {
                Status.ERROR -> {
                    showErrorMessage(message = resource.message)
                }

                else -> {
                    // Nothing to do here...
                }
            }
        }
    }

    /**
     * Refreshes the user, registers the device and starts a data sync. The offline check only
     * warns; syncData is still requested whatever the connection state.
     */
    private fun attemptSync() {
        homeViewModel.updateAuthUserInfo()
        homeViewModel.registerDevice()

        if (!CommonUtils.isOnline(this)) {
            showErrorMessage(message = "The Internet connection appears to be offline")
        }
        homeViewModel.syncData()
    }

    /**
     * Fills the header from the user entity. A null user, business or name leaves the company
     * label empty, and the profile image falls back to the default icon.
     */
    private fun updateUserUI(authUser: AuthUserEntity?, fromLoadingStatus: Boolean = false) {
        binding.labelCompanyName.text = authUser?.business?.name?.titlecaseFirstCharIfItIsLowercase()

        val imageUrl = authUser?.profilePic
        if (imageUrl != null) {
            // A non-null but unusable URL still ends on the default icon through Coil's error
            // drawable. Both branches apply the same 32px rounded corners so the header looks the
            // same either way.
            binding.imgUserProfile.load(imageUrl) {
                transformations(RoundedCornersTransformation(32f))
                error(R.drawable.ic_user)
            }
        } else {
            binding.imgUserProfile.load(R.drawable.ic_user) {
                transformations(RoundedCornersTransformation(32f))
            }
        }

        // Ends here for SUCCESS and ERROR updates, so the pending-information screen can only be
        // opened from a LOADING emission with data.
        if (!fromLoadingStatus) {
            return
        }

        Log.i(
            TAG,
            "isAuthUsersPhoneVerified: ${CommonUtils.isAuthUsersPhoneVerified(authUser?.isPhoneVerified)}"
        )
        Log.i(
            TAG,
            "isBusinessCategoryValid: ${
                CommonUtils.isBusinessCategoryValid(
                    authUser?.business?.categoryId,
                    authUser?.business?.otherCategory
                )
            }"
        )
        // Both checks must pass to stay here. For example, a verified phone with an invalid
        // business category starts PendingInformationActivity with (true, false). HomeActivity is
        // not finished, so it stays underneath, and every LOADING emission that carries data
        // repeats this check.
        if (CommonUtils.isAuthUsersPhoneVerified(authUser?.isPhoneVerified)
            && CommonUtils.isBusinessCategoryValid(
                authUser?.business?.categoryId,
                authUser?.business?.otherCategory
            )
        ) {
            return
        }
        startActivity(
            PendingInformationActivity.getStartIntent(
                this,
                CommonUtils.isAuthUsersPhoneVerified(authUser?.isPhoneVerified),
                CommonUtils.isBusinessCategoryValid(
                    authUser?.business?.categoryId,
                    authUser?.business?.otherCategory
                )
            )
        )
    }

    /**
     * Maps a grid card's option to its destination screen. An option with no branch here does
     * nothing when tapped.
     */
    private fun handleClickEvent(cardItem: HomeCardItem) {
        when (cardItem.optionTitle) {
            HomeScreenOptions.MAKE_QUOTATION -> {
                startActivity(
                    MakeQuotationActivity.getStartIntent(
                        this,
                        MakeQuotationActivity.QuotationType.DEFAULT_MAKE_QUOTATION,
                        fromSection = FromSection.QUOTATION
                    )
                )
            }
            HomeScreenOptions.QUOTATION_LIST -> {
                startActivity(QuotationListActivity.getStartIntent(this, FromSection.QUOTATION))
            }
            HomeScreenOptions.QUOTATION_FOLLOWUP -> {
                startActivity(FollowupListActivity.getStartIntent(this, FromSection.QUOTATION))
            }
            HomeScreenOptions.QUOTATION_TEMPLATE -> {
                startActivity(QuotationListActivity.getStartIntent(this, FromSection.TEMPLATE))
            }
            HomeScreenOptions.MAKE_INVOICE -> {
                startActivity(MakeInvoiceActivity.getStartIntent(this, false, false, null, null, MakeInvoiceActivity.InvoiceType.DEFAULT_MAKE_INVOICE, null))
            }
            HomeScreenOptions.INVOICE_LIST -> {
                startActivity(InvoiceListActivity.getStartIntent(this))
            }
            HomeScreenOptions.MAKE_PURCHASE_ORDER -> {
                startActivity(MakePurchaseOrderActivity.getStartIntent(this))
            }
            HomeScreenOptions.PURCHASE_ORDER_LIST -> {
                startActivity(PurchaseOrderListActivity.getStartIntent(this))
            }
            HomeScreenOptions.MAKE_PROFORMA_INVOICE -> {
                startActivity(MakeProformaInvoiceActivity.getStartIntent(this, false, false, null, null, MakeProformaInvoiceActivity.ProformaInvoiceType.DEFAULT_MAKE_PROFORMA_INVOICE, null))
            }
            HomeScreenOptions.PROFORMA_INVOICE_LIST -> {
                startActivity(ProformaInvoiceListActivity.getStartIntent(this))
            }
            HomeScreenOptions.MAKE_DELIVERY_NOTE -> {
                startActivity(MakeDeliveryNoteActivity.getStartIntent(this, false, false, null, null, MakeDeliveryNoteActivity.InvoiceType.DEFAULT_MAKE_INVOICE, null))
            }
            HomeScreenOptions.DELIVERY_NOTE_LIST -> {
                startActivity(DeliveryNoteListActivity.getStartIntent(this))
            }
            HomeScreenOptions.MAKE_BUDGET -> {
                startActivity(
                    MakeBudgetActivity.getStartIntent(
                        this,
                        MakeBudgetActivity.QuotationType.DEFAULT_MAKE_QUOTATION,
                        fromSection = FromSection.QUOTATION
                    )
                )
            }
            HomeScreenOptions.BUDGET_LIST -> {
                // Uses the budget list package's own FromSection type, fully qualified because the
                // imported FromSection belongs to the quotation list.
                startActivity(BudgetListActivity.getStartIntent(this, com.seldavik.quotationpro.ui.budget_list.FromSection.QUOTATION))
            }
            HomeScreenOptions.BUDGET_FOLLOWUP -> {
                // Unlike the budget list branch, this passes the imported quotation-list
                // FromSection.
                startActivity(BudgetFollowupListActivity.getStartIntent(this, FromSection.QUOTATION))
            }
            HomeScreenOptions.MANAGE_INVENTORY -> {
                startActivity(InventoryHomeActivity.getStartIntent(this))
            }
            HomeScreenOptions.SETTINGS -> {
                startActivity(SettingOptionsActivity.getStartIntent(this))
            }
        }
    }

    /**
     * Shown once per launch that carries the migration extra. All its texts go through
     * LocaleUtil.translate, and the single button only dismisses the dialog.
     */
    private fun showMigrationSuccessDialog() {
        showCustomAlert(
            context = this,
            title = LocaleUtil.translate(getString(R.string.migration_success_alert_title)),
            message = LocaleUtil.translate(getString(R.string.migration_success_alert_message)),
            isCancelable = true,
            positiveButtonText = LocaleUtil.translate(getString(R.string.migration_success_alert_positive_button)),
            positiveButtonAction = { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    /**
     * The receivers are registered here and removed in onStop, so broadcasts sent while the
     * activity is not started never reach them. Each registration must stay paired with the
     * unregister below.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            appStateBroadcastReceiver,
            IntentFilter("event_apps_state_foreground")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            launchBannerAdsBroadcastReceiver,
            IntentFilter("load_banner_ads_in_home_screen")
        )
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the same instances registered in onStart; the receivers are fields, so the
        // same objects are reused every cycle.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateBroadcastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(launchBannerAdsBroadcastReceiver)
    }

    /**
     * Runs once in onCreate and again on each foreground broadcast, so a required update is
     * enforced again after the app returns from the background.
     */
    private fun checkForceUpdate() {
        if (ForceUpdateChecker.check(this)) {
            showAppUpdateAlertDialog()
        }
    }

    /**
     * The message defaults to the resource text; the notification path passes the payload text
     * instead. The dialog cannot be cancelled, and the button action never dismisses it itself.
     */
    private fun showAppUpdateAlertDialog(message: String = getString(R.string.force_update_alert_message)) {
        showCustomAlert(
            context = this,
            title = LocaleUtil.translate(getString(R.string.force_update_alert_title)),
            message = message,
            isCancelable = false,
            positiveButtonText = LocaleUtil.translate(getString(R.string.force_update_alert_button)),
            positiveButtonAction = { dialogInterface: DialogInterface, i: Int ->
                try {
                    // Tries the store app's market URI first; if no installed app handles it,
                    // ActivityNotFoundException is caught and the same listing is opened through
                    // its web address.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.quotationapp")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.quotationapp")
                        )
                    )
                }
            }
        )

    }

    /**
     * Builds a centred AlertDialog from the notification layout. Empty fields are hidden, the
     * cover image is loaded asynchronously, and the positive button performs the payload type's
     * action and then dismisses the dialog.
     */
    private fun showNotificationInfoSheet(notificationPayload: NotificationPayload) {
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        val dialog = builder.create()
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_sheet_notification_info, null)

        dialog.setView(dialogLayout)

        // Access views in the custom dialog layout using findViewById
        val labelNotificationTitle: TextView = dialogLayout.findViewById(R.id.labelNotificationTitle)
        val cardCoverImage: MaterialCardView = dialogLayout.findViewById(R.id.cardCoverImage)
        val imgCoverImage: ImageView = dialogLayout.findViewById(R.id.imgCoverImage)
        val pbCoverImage: ProgressBar = dialogLayout.findViewById(R.id.pbCoverImage)
        val labelNotificationMessage : TextView = dialogLayout.findViewById(R.id.labelNotificationMessage)
        val btnPositive : Button = dialogLayout.findViewById(R.id.btnPositive)
        val btnCancel : Button = dialogLayout.findViewById(R.id.btnCancel)

        // A missing title or message hides its view rather than leaving an empty gap in the
        // dialog.
        if (!notificationPayload.title.isNullOrEmpty()) {
            labelNotificationTitle.text = notificationPayload.title
        } else {
            labelNotificationTitle.gone()
        }

        if (!notificationPayload.message.isNullOrEmpty()) {
            labelNotificationMessage.text = notificationPayload.message
        } else {
            labelNotificationMessage.gone()
        }

        // The cover card becomes visible before the image arrives; the progress bar covers the
        // wait and is hidden on both success and error.
        if (!notificationPayload.coverImage.isNullOrEmpty()) {
            cardCoverImage.visible()
            // The progress bar is shown while the cover image loads
            val request = ImageRequest.Builder(this)
                .data(notificationPayload.coverImage)
                .target(
                    onStart = {
                        pbCoverImage.visible()
                    },
                    onError = {
                        pbCoverImage.gone()
                    },
                    onSuccess = { result ->
                        imgCoverImage.setImageDrawable(result)
                        pbCoverImage.gone()
                    }
                )
                .build()

            // Coil's process-wide image loader; enqueue returns immediately and the target
            // callbacks run when loading starts and finishes.
            val imageLoader = Coil.imageLoader(this)

            imageLoader.enqueue(request)

        } else {
            cardCoverImage.gone()
        }

        // A "general" notification is informational, so only the positive button remains; its
        // click just dismisses the dialog because no branch in the when below handles that type.
        if (notificationPayload.type == "general") {
            btnCancel.gone()
        } else {
            btnCancel.visible()
        }

        // The cancel button only closes the dialog and triggers no action.
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        // Payload types without a branch here, such as "general", only close the dialog.
        btnPositive.setOnClickListener {
            when (notificationPayload.type) {
                "webURL" -> {
                    startActivity(
                        WebViewActivity.getStartIntent(
                            this@HomeActivity,
                            "",
                            notificationPayload.actionUrl
                        )
                    )
                }

                "contactUs" -> {
                    startActivity(ContactUsActivity::class.java)
                }

                "WhatsApp" -> {
                    CommonUtils.openWhatsApp(
                        this@HomeActivity,
                        sessionManager,
                        CommonUtils.seldaVikContactNumber,
                        CommonUtils.seldaVikContactEmail
                    )
                }
            }
            // Dismisses after every type, including after starting another activity, so the dialog
            // is gone when the user comes back.
            dialog.dismiss()
        }

        // Tapping outside the dialog also closes it without running any action.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        dialogLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                dialogLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

    }

    // Binds the notification content into the bottom sheet layout
    private fun bindNotificationInfoSheet(
        notificationPayload: NotificationPayload,
        view: View,
        binding: ViewDataBinding,
        lifecycleOwner: LifecycleOwner,
        dialog: Dialog
    ) {
        val sheetBinding = binding as DialogSheetNotificationInfoBinding
        if (!notificationPayload.title.isNullOrEmpty()) {
            sheetBinding.labelNotificationTitle.text = notificationPayload.title
        } else {
            sheetBinding.labelNotificationTitle.gone()
        }

        if (!notificationPayload.message.isNullOrEmpty()) {
            sheetBinding.labelNotificationMessage.text = notificationPayload.message
        } else {
            sheetBinding.labelNotificationMessage.gone()
        }

        if (!notificationPayload.coverImage.isNullOrEmpty()) {
            sheetBinding.cardCoverImage.visible()
            sheetBinding.imgCoverImage.load(notificationPayload.coverImage)
        } else {
            sheetBinding.cardCoverImage.gone()
        }

        if (notificationPayload.type == "general") {
            sheetBinding.btnCancel.gone()
        } else {
            sheetBinding.btnCancel.visible()
        }

        sheetBinding.btnPositive.setOnClickListener {
            when (notificationPayload.type) {
                "webURL" -> {
                    startActivity(
                        WebViewActivity.getStartIntent(
                            this@HomeActivity,
                            "",
                            notificationPayload.actionUrl
                        )
                    )
                }

                "contactUs" -> {
                    startActivity(ContactUsActivity::class.java)
                }

                "WhatsApp" -> {
                    CommonUtils.openWhatsApp(
                        this@HomeActivity,
                        sessionManager,
                        CommonUtils.seldaVikContactNumber,
                        CommonUtils.seldaVikContactEmail
                    )
                }
            }
            notificationInfoSheet?.dismiss()
        }

        sheetBinding.btnCancel.setOnClickListener {
            notificationInfoSheet?.dismiss()
        }
    }

    /**
     * Asks for the notification permission on every creation of this screen; the empty callback
     * means a denial changes nothing here.
     */
    private fun askNotificationPermission() {
        permissionsBuilder(Manifest.permission.POST_NOTIFICATIONS).build().send { }
    }

    private inner class LaunchBannerAdsBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    /**
     * Re-runs the forced-update check when the foreground event arrives. The filter used in
     * onStart already limits the action, and any other action falls through the when without
     * effect.
     */
    private inner class AppStateBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "event_apps_state_foreground" -> {
                    checkForceUpdate()
                }
            }
        }
    }

    /**
     * Property initializers run during construction, before onStart, so both receivers exist by
     * the time they are registered, even though they are declared after the methods that use them.
     */
    private val launchBannerAdsBroadcastReceiver = LaunchBannerAdsBroadcastReceiver()
    private val appStateBroadcastReceiver = AppStateBroadcastReceiver()

    /**
     * API 33 and above register with the platform back dispatcher; older versions use the AndroidX
     * dispatcher with an always-enabled callback tied to this lifecycle. Both paths end in
     * handleBackEvent, so back never closes the screen directly.
     */
    private fun exitOnBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                handleBackEvent()
            }
        } else {
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        handleBackEvent()
                    }
                }
            )
        }
    }

    private fun handleBackEvent() {
        showExitAppAlert()
    }

    /**
     * Confirms before leaving. The positive action calls finishAffinity, which finishes this
     * activity and those below it in the task with the same affinity; the negative action only
     * closes the dialog.
     */
    private fun showExitAppAlert() {
        showCustomAlert(
            context = this,
            title = getString(R.string.exit_app_alert_title),
            message = getString(R.string.exit_app_alert_message),
            isCancelable = true,
            positiveButtonText = getString(R.string.exit_app_alert_position_button),
            positiveButtonAction = { dialogInterface: DialogInterface, _ ->
                finishAffinity()
                dialogInterface.dismiss()
            },
            negativeButtonText = getString(R.string.exit_app_alert_negative_button),
            negativeButtonAction = { dialogInterface: DialogInterface, _ ->
                dialogInterface.dismiss()
            }
        )
    }

    /**
     * Called from onCreate here; it rebuilds feature visibility from the current permission and
     * flag values.
     */
    override fun onRestoreAppInstanceState() {
        manageAccessFeatures()
    }

    /**
     * An inventory manager gets the inventory home instead of this screen, and this instance
     * finishes so that back does not return here.
     */
    private fun redirectInventoryManagerIfNecessary() {
        if (AppUtils.isUserInventoryManager()) {
            // Immediately redirect and finish HomeActivity
            startActivity(InventoryHomeActivity.getStartIntent(this))
            finish()
        }
    }

    /**
     * Shows or hides the three fixed rows by named permission keys, then rebuilds the grid. A card
     * survives only if its feature flag and its access check are both true. Example: with invoices
     * enabled but no "canAccessInvoice", cards 5, 6, 11 and 12 are dropped.
     */
    private fun manageAccessFeatures() {
        binding.llBusinessInfo.apply {
            if (AppUtils.isAuthUserCanAccessFeature("canAccessBusiness")) {
                visible()
            } else {
                gone()
            }
        }

        binding.llProduct.apply {
            if (AppUtils.isAuthUserCanAccessFeature("canAccessProduct")) {
                visible()
            } else {
                gone()
            }
        }

        binding.llTerms.apply {
            if (AppUtils.isAuthUserCanAccessFeature("canAccessTerms")) {
                visible()
            } else {
                gone()
            }
        }

        // The list is built fresh on every call, so flag or permission changes are picked up each
        // time this runs, and updateList replaces the adapter's contents.
        listAdapter.updateList(createHomeItemList().filter { cardItem ->
            cardItem.isFeatureEnabled && cardItem.canAccessFeature
        })
    }

    /**
     * Declares all seventeen cards in display order, with ids 1 to 17. Each flag and access check
     * is evaluated when the list is built, not when a card is tapped.
     */
    private fun createHomeItemList(): ArrayList<HomeCardItem> {
        return arrayListOf(
            HomeCardItem(
                id = 1,
                title = getString(R.string.home_card_make_quotation_title),
                subtitle = getString(R.string.home_card_make_quotation_subtitle),
                iconImage = R.drawable.ic_make_quotation,
                optionTitle = HomeScreenOptions.MAKE_QUOTATION,
                isFeatureEnabled = QuotationUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("canMakeQuotation")
            ),
            HomeCardItem(
                id = 2,
                title = getString(R.string.home_card_quotation_title),
                subtitle = getString(R.string.home_card_quotation_subtitle),
                iconImage = R.drawable.ic_quotation_list,
                optionTitle = HomeScreenOptions.QUOTATION_LIST,
                isFeatureEnabled = QuotationUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 3,
                title = getString(R.string.home_card_followup_title),
                subtitle = getString(R.string.home_card_followup_subtitle),
                iconImage = R.drawable.ic_followup_status,
                optionTitle = HomeScreenOptions.QUOTATION_FOLLOWUP,
                isFeatureEnabled = QuotationUtils.isFeatureEnabled() && QuotationUtils.isFollowupSectionEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 4,
                title = getString(R.string.home_card_quotation_template_title),
                subtitle = getString(R.string.home_card_quotation_template_subtitle),
                iconImage = R.drawable.ic_make_quotation,
                optionTitle = HomeScreenOptions.QUOTATION_TEMPLATE,
                isFeatureEnabled = QuotationUtils.isQuotationTemplateSectionEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 5,
                title = getString(R.string.home_card_make_invoice_title),
                subtitle = getString(R.string.home_card_make_invoice_subtitle),
                iconImage = R.drawable.ic_make_quotation,
                optionTitle = HomeScreenOptions.MAKE_INVOICE,
                isFeatureEnabled = InvoiceUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("canAccessInvoice")
            ),
            HomeCardItem(
                id = 6,
                title = getString(R.string.home_card_invoice_title),
                subtitle = getString(R.string.home_card_invoice_subtitle),
                iconImage = R.drawable.ic_quotation_list,
                optionTitle = HomeScreenOptions.INVOICE_LIST,
                isFeatureEnabled = InvoiceUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("canAccessInvoice")
            ),
            HomeCardItem(
                id = 7,
                title = getString(R.string.home_card_make_purchase_order_title),
                subtitle = getString(R.string.home_card_make_purchase_order_subtitle),
                iconImage = R.drawable.ic_make_quotation,
                optionTitle = HomeScreenOptions.MAKE_PURCHASE_ORDER,
                isFeatureEnabled = PurchaseOrderUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 8,
                title = getString(R.string.home_card_purchase_order_title),
                subtitle = getString(R.string.home_card_purchase_order_subtitle),
                iconImage = R.drawable.ic_quotation_list,
                optionTitle = HomeScreenOptions.PURCHASE_ORDER_LIST,
                isFeatureEnabled = PurchaseOrderUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 9,
                title = getString(R.string.home_card_make_proforma_invoice_title),
                subtitle = getString(R.string.home_card_make_proforma_invoice_subtitle),
                iconImage = R.drawable.ic_make_quotation,
                optionTitle = HomeScreenOptions.MAKE_PROFORMA_INVOICE,
                isFeatureEnabled = ProformaInvoiceUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 10,
                title = getString(R.string.home_card_proforma_invoice_title),
                subtitle = getString(R.string.home_card_proforma_invoice_subtitle),
                iconImage = R.drawable.ic_quotation_list,
                optionTitle = HomeScreenOptions.PROFORMA_INVOICE_LIST,
                isFeatureEnabled = ProformaInvoiceUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 11,
                title = getString(R.string.home_card_make_delivery_note_title),
                subtitle = getString(R.string.home_card_make_delivery_note_subtitle),
                iconImage = R.drawable.ic_make_quotation,
                optionTitle = HomeScreenOptions.MAKE_DELIVERY_NOTE,
                isFeatureEnabled = DeliveryNoteUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("canAccessInvoice")
            ),
            HomeCardItem(
                id = 12,
                title = getString(R.string.home_card_delivery_note_title),
                subtitle = getString(R.string.home_card_delivery_note_subtitle),
                iconImage = R.drawable.ic_quotation_list,
                optionTitle = HomeScreenOptions.DELIVERY_NOTE_LIST,
                isFeatureEnabled = DeliveryNoteUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("canAccessInvoice")
            ),
            HomeCardItem(
                id = 13,
                title = getString(R.string.home_card_make_budget_title),
                subtitle = getString(R.string.home_card_make_budget_subtitle),
                iconImage = R.drawable.ic_make_quotation,
                optionTitle = HomeScreenOptions.MAKE_BUDGET,
                isFeatureEnabled = BudgetUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 14,
                title = getString(R.string.home_card_budget_list_title),
                subtitle = getString(R.string.home_card_budget_list_subtitle),
                iconImage = R.drawable.ic_quotation_list,
                optionTitle = HomeScreenOptions.BUDGET_LIST,
                isFeatureEnabled = BudgetUtils.isFeatureEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 15,
                title = getString(R.string.home_card_budget_followup_title),
                subtitle = getString(R.string.home_card_budget_followup_subtitle),
                iconImage = R.drawable.ic_followup_status,
                optionTitle = HomeScreenOptions.BUDGET_FOLLOWUP,
                isFeatureEnabled = BudgetUtils.isFeatureEnabled() && BudgetUtils.isFollowupSectionEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("")
            ),
            HomeCardItem(
                id = 16,
                title = getString(R.string.home_card_inventory_management_title),
                subtitle = getString(R.string.home_card_inventory_management_subtitle),
                iconImage = R.drawable.ic_make_quotation,
                optionTitle = HomeScreenOptions.MANAGE_INVENTORY,
                isFeatureEnabled = InventoryUtils.isInventoryEnabled(),
                canAccessFeature = AppUtils.isAuthUserCanAccessFeature("canAccessInventorySection")
            ),
            HomeCardItem(
                id = 17,
                title = getString(R.string.home_card_settings_title),
                subtitle = getString(R.string.home_card_settings_subtitle),
                iconImage = R.drawable.ic_menu_settings,
                optionTitle = HomeScreenOptions.SETTINGS,
                isFeatureEnabled = true,
                canAccessFeature = true
            ),
        )
    }

    /**
     * Builds the intent this activity expects; the extra keys written here must match the keys
     * read in getIntentData.
     */
    companion object {
        fun getStartIntent(
            context: Context,
            notificationType: String?,
            notificationPayloadData: String?,
            isFrom: String? = null
        ): Intent {
            // A null isFrom is still stored; getIntentData then reads it back as null, whose
            // toString() is "null", so the migration dialog stays hidden.
            return Intent(context, HomeActivity::class.java).apply {
                putExtra("com.seldavik.quotationpro.EXTRA_FROM", isFrom)
                putExtra("fcm_type", notificationType)
                putExtra("fcm_data", notificationPayloadData)
            }
        }
    }

}
