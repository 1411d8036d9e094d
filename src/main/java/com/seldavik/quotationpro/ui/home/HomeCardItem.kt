/*
 * Holds what one home screen card shows, its HomeScreenOptions value and two feature-access flags.
 */
package com.seldavik.quotationpro.ui.home

import androidx.annotation.DrawableRes

data class HomeCardItem(
    val id: Int,
    val title: String,
    val subtitle: String,
    @DrawableRes val iconImage: Int,
    val optionTitle: HomeScreenOptions,
    val isFeatureEnabled: Boolean,
    val canAccessFeature: Boolean
)
