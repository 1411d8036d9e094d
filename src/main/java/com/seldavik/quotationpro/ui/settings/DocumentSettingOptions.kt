package com.seldavik.quotationpro.ui.settings

/*
 * The choices of the document settings sheets. Each display value equals the text of its option
 * in the sheet layout, and each param value is what the server stores.
 */

enum class DiscountType(val displayValue: String, val paramValue: String) {
    NO_DISCOUNT("No Discount", "no_discount"),
    PER_ITEM("Per Item", "per_item"),
    ON_TOTAL("On Total", "on_total");

    companion object {
        fun convertDisplayToParamValue(display: String) = entries.find { it.displayValue == display }?.paramValue

        fun convertParamToDisplayValue(value: String?) = entries.find { it.paramValue == value }?.displayValue
    }
}

enum class TaxType(val displayValue: String, val paramValue: String) {
    NO_TAX("No Tax", "no_tax"),
    PER_ITEM("Per Item", "per_item"),
    ON_TOTAL("On Total", "on_total");

    companion object {
        fun convertDisplayToParamValue(display: String) = entries.find { it.displayValue == display }?.paramValue

        fun convertParamToDisplayValue(value: String?) = entries.find { it.paramValue == value }?.displayValue
    }
}

/**
 * Whether a document shows a part: the product HSN codes (DisplayHSNCode) or the bank details
 * (DisplayBankInfo).
 */
enum class DisplayOption(val displayValue: String, val paramValue: Boolean) {
    YES("Yes", true),
    NO("No", false);

    companion object {
        fun convertDisplayToParamValue(display: String?) = entries.find { it.displayValue == display }?.paramValue

        fun convertParamToDisplayValue(value: Boolean?) = entries.find { it.paramValue == value }?.displayValue

        fun getDefaultDisplayValue() = NO.displayValue
    }
}

typealias DisplayHSNCode = DisplayOption

typealias DisplayBankInfo = DisplayOption
