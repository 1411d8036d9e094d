// Stands in for the data-binding class generated from layout activity_home.xml.
package com.seldavik.quotationpro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.seldavik.quotationpro.R

/**
 * Binds the home screen's header, shortcut rows, card list and the included card container,
 * looking each up once when bind runs.
 */
class ActivityHomeBinding private constructor(root: View) : ViewDataBinding(root) {
    val cardUserProfile: MaterialCardView = root.findViewById(R.id.cardUserProfile)
    val imgUserProfile: ImageView = root.findViewById(R.id.imgUserProfile)
    val labelCompanyName: TextView = root.findViewById(R.id.labelCompanyName)
    val cardNotification: MaterialCardView = root.findViewById(R.id.cardNotification)
    val cardSettings: MaterialCardView = root.findViewById(R.id.cardSettings)
    val llBusinessInfo: LinearLayout = root.findViewById(R.id.llBusinessInfo)
    val llCustomer: LinearLayout = root.findViewById(R.id.llCustomer)
    val llCategory: LinearLayout = root.findViewById(R.id.llCategory)
    val llProduct: LinearLayout = root.findViewById(R.id.llProduct)
    val llTerms: LinearLayout = root.findViewById(R.id.llTerms)
    /**
     * Only looked up; no adapter or layout manager is set here.
     */
    val rvCard: RecyclerView = root.findViewById(R.id.rvCard)
    /**
     * Passes the included view to LayoutHomeCardContainerBinding.bind, so its rows are found only
     * inside that subtree. Without a cardContainer view, bind throws before reaching imgYoutube.
     */
    val cardContainer = LayoutHomeCardContainerBinding.bind(root.findViewById(R.id.cardContainer))
    val imgYoutube: ImageView = root.findViewById(R.id.imgYoutube)

    companion object {
        // Inflates with no parent, so the root gets no layout parameters from its XML attributes.
        @JvmStatic fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_home, null, false))
        @JvmStatic fun bind(view: View) = ActivityHomeBinding(view)
    }
}
