/*
 * Shows a bottom sheet dialog whose content is a data-binding layout chosen by the caller.
 * Constructor arguments set the style, whether an outside touch dismisses the sheet, and whether
 * it opens fully expanded. onCreateView inflates the binding. onViewCreated then hands the view,
 * binding, view lifecycle owner and dialog to bindingAttached, so the caller can fill the sheet
 * and react to it.
 */
package com.seldavik.quotationpro.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet that inflates the given layout's binding and hands it to bindingAttached. Without
 * a layout (as when the system re-creates it) it has nothing to show and closes.
 */
class BaseBottomSheet(
    private val layoutResId: Int = 0,
    private val style: Int = 0,
    private val dismissOnOutsideTouch: Boolean = true,
    private val bindingAttached: ((View, ViewDataBinding, LifecycleOwner, Dialog) -> Unit)? = null,
    private val skipCollapsed: Boolean = false
) : BottomSheetDialogFragment() {

    /**
     * This field is set in onCreateView and read in onViewCreated. It stays null when layoutResId
     * is 0, and then the callback is skipped.
     */
    private var sheetBinding: ViewDataBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A style of 0 keeps the default bottom sheet theme.
        if (style != 0) setStyle(STYLE_NORMAL, style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setCanceledOnTouchOutside(dismissOnOutsideTouch)
            // Without skipCollapsed the sheet uses the behavior's default peek and collapsed
            // states. With it, the sheet opens expanded and skips the collapsed state when dragged
            // down.
            if (skipCollapsed) {
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (layoutResId == 0) return null
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutResId, container, false)
        // Tying the binding to the view's lifecycle stops LiveData-driven layout updates once the
        // sheet's view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        sheetBinding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireDialog succeeds here because a dialog fragment creates its dialog before it
        // builds its view.
        sheetBinding?.let { bindingAttached?.invoke(view, it, viewLifecycleOwner, requireDialog()) }
    }

    override fun onStart() {
        super.onStart()
        if (layoutResId == 0) dismiss()
    }
}
