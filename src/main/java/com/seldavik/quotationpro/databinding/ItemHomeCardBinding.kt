// Stands in for the data-binding class generated from layout item_home_card.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.seldavik.quotationpro.R

/**
 * Binds one home card item: an icon, a title and a subtitle.
 */
class ItemHomeCardBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * All three are found from the root once, so a card's views stay fixed for the binding's life.
     */
    val imgCardIcon: ImageView = root.findViewById(R.id.imgCardIcon)
    val labelCardTitle: TextView = root.findViewById(R.id.labelCardTitle)
    val labelCardSubtitle: TextView = root.findViewById(R.id.labelCardSubtitle)

    companion object {
        // With a null parent, the root gets no layout parameters from its XML.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.item_home_card, null, false))
        @JvmStatic fun bind(view: View) = ItemHomeCardBinding(view)
    }
}
