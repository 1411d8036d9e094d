/*
 * Gives screens a shared base: onCreate builds the subclass's data binding and sets it as the
 * content view. It also watches the App cache and calls onRestoreAppInstanceState whenever an
 * update newer than the one seen at creation arrives. Subclasses supply createBinding, and binding
 * can be read only after super.onCreate has assigned it. The session manager and cache come from
 * the App instance, so every screen shares them. The class also offers a logout path to the login
 * screen and snackbar helpers for error and success messages.
 */
package com.seldavik.quotationpro.ui.base

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.seldavik.quotationpro.App
import com.seldavik.quotationpro.data.local.SessionManager
import com.seldavik.quotationpro.ui.auth.LoginActivity
import com.seldavik.quotationpro.utils.extension.dp2px

abstract class BaseActivity<B : ViewDataBinding> : AppCompatActivity() {

    lateinit var binding: B
        private set

    val sessionManager: SessionManager
        get() = (application as App).sessionManager

    abstract fun createBinding(): B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createBinding()
        setContentView(binding.root)
        // New data stored by a sync or a user refresh after this point makes the screen re-apply
        // its visibility rules. The observer only fires once the subclass's onCreate has finished.
        val cache = (application as App).cache
        // The current count serves as a baseline, so the value LiveData replays on the first
        // observe does not trigger a refresh. Only a higher number, such as 4 after a baseline of
        // 3, does. A null value counts as 0.
        val seenUpdate = cache.updates.value ?: 0
        cache.updates.observe(this) { update ->
            if (update > seenUpdate) onRestoreAppInstanceState()
        }
    }

    /**
     * Re-applies what the screen shows from the stored session and settings.
     */
    open fun onRestoreAppInstanceState() {}

    /**
     * With NEW_TASK and CLEAR_TASK, the login screen starts in a fresh task and the earlier
     * screens are removed, so pressing back cannot return to them. finish also ends this screen.
     */
    fun navAuthActivity() {
        startActivity(
            LoginActivity.getStartIntent(this)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }

    fun showErrorMessage(
        message: String?,
        error: Throwable? = null,
        showOnTop: Boolean = false,
        topMargin: Float = 0f,
        bottomMargin: Float = 0f
    ) {
        // The message falls back to the error's message, and when both are null no snackbar is
        // shown.
        showSnackbar(message ?: error?.message ?: return, showOnTop, topMargin, bottomMargin, null)
    }

    fun showSuccessMessage(
        message: String?,
        showOnTop: Boolean = false,
        topMargin: Float = 0f,
        bottomMargin: Float = 0f,
        callback: BaseTransientBottomBar.BaseCallback<Snackbar>? = null
    ) {
        // A null message shows nothing, and the callback is attached only on this success path.
        showSnackbar(message ?: return, showOnTop, topMargin, bottomMargin, callback)
    }

    private fun showSnackbar(
        message: String,
        showOnTop: Boolean,
        topMargin: Float,
        bottomMargin: Float,
        callback: BaseTransientBottomBar.BaseCallback<Snackbar>?
    ) {
        // The snackbar is anchored to the window's content view, so it does not depend on the
        // layout a subclass inflates.
        val snackbar = Snackbar.make(findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG)
        (snackbar.view.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
            params.gravity = (if (showOnTop) Gravity.TOP else Gravity.BOTTOM) or Gravity.CENTER_HORIZONTAL
            // The margins are passed in as Float values and go through dp2px before they are set.
            params.topMargin = topMargin.dp2px
            params.bottomMargin = bottomMargin.dp2px
            snackbar.view.layoutParams = params
        }
        callback?.let { snackbar.addCallback(it) }
        snackbar.show()
    }
}
