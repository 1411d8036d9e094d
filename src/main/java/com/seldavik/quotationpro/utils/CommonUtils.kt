package com.seldavik.quotationpro.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import com.seldavik.quotationpro.BuildConfig
import com.seldavik.quotationpro.data.local.SessionManager

object CommonUtils {

    const val seldaVikContactNumber = "919000000000"
    const val seldaVikContactEmail = "support@example.com"

    @Suppress("DEPRECATION")
    fun isOnline(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true

    fun isAuthUsersPhoneVerified(isPhoneVerified: Boolean?) = isPhoneVerified == true

    /**
     * A business category is set either by its id or, for a category not in the list, by name.
     */
    fun isBusinessCategoryValid(categoryId: Int?, otherCategory: String?) =
        (categoryId ?: 0) > 0 || !otherCategory.isNullOrBlank()

    /**
     * Opens a WhatsApp chat with the support number, starting with the app's contact message and
     * the user's support pin. Without WhatsApp an e-mail to the support address is opened instead.
     */
    fun openWhatsApp(context: Context, sessionManager: SessionManager, number: String, email: String) {
        val text = "${BuildConfig.CONTACT_US_INIT_MESSAGE}\nSupport pin: ${sessionManager.sessionState.value?.data?.userId}"
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$number&text=${Uri.encode(text)}"))
                    .setPackage("com.whatsapp")
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
                    .putExtra(Intent.EXTRA_SUBJECT, BuildConfig.CONTACT_US_INIT_MESSAGE)
                    .putExtra(Intent.EXTRA_TEXT, text)
            )
        }
    }
}
