/*
 * Lists the single section a budget list can be opened from.
 */
package com.seldavik.quotationpro.ui.budget_list

enum class FromSection {
    QUOTATION
}
