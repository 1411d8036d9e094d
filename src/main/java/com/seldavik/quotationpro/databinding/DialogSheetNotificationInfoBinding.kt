// Stands in for the data-binding class generated from layout dialog_sheet_notification_info.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.google.android.material.card.MaterialCardView
import com.seldavik.quotationpro.R

/**
 * Binds the notification sheet: a title, a cover card with its image and progress bar, the message
 * and two buttons.
 */
class DialogSheetNotificationInfoBinding private constructor(root: View) : ViewDataBinding(root) {
    val labelNotificationTitle: TextView = root.findViewById(R.id.labelNotificationTitle)
    /**
     * The cover card, image and progress bar are separate lookups from the root, so their nesting
     * in the layout does not matter to this class.
     */
    val cardCoverImage: MaterialCardView = root.findViewById(R.id.cardCoverImage)
    val imgCoverImage: ImageView = root.findViewById(R.id.imgCoverImage)
    val pbCoverImage: ProgressBar = root.findViewById(R.id.pbCoverImage)
    val labelNotificationMessage: TextView = root.findViewById(R.id.labelNotificationMessage)
    /**
     * btnCancel and btnPositive get no listeners here.
     */
    val btnCancel: Button = root.findViewById(R.id.btnCancel)
    val btnPositive: Button = root.findViewById(R.id.btnPositive)

    companion object {
        // Inflates without a parent, then binds every view at once.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.dialog_sheet_notification_info, null, false))
        @JvmStatic fun bind(view: View) = DialogSheetNotificationInfoBinding(view)
    }
}
