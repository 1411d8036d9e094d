/*
 * Names the sections that quotation screens are opened from: quotations or templates.
 */
package com.seldavik.quotationpro.ui.quotation_list

enum class FromSection {
    QUOTATION,
    TEMPLATE
}
