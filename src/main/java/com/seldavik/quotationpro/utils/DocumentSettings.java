/*
 * Gives each document type's *Utils object read access to its own string map inside the cached
 * SettingsMap. A subclass passes a feature key and a function that picks its group from the map.
 * Every getter re-reads the cache through settings(), so the values follow the cache as it is at
 * the moment of the call. A missing settings map or group acts as an empty map, so availability
 * checks give false and value getters give their fallback.
 */
package com.seldavik.quotationpro.utils;

import com.seldavik.quotationpro.App;
import com.seldavik.quotationpro.data.model.local.business.SettingsMap;

import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads one document group of the cached business settings. Written in Java so that the *Utils
 * objects built on it can be read both as properties and as functions, as their callers do.
 */
public abstract class DocumentSettings {

    /**
     * The key looked up in the app-wide feature flags, not in this group.
     */
    private final String feature;
    /**
     * Picks this document's group out of the settings map; a null result is treated as an empty
     * group.
     */
    private final Function<SettingsMap, Map<String, String>> group;

    protected DocumentSettings(String feature, Function<SettingsMap, Map<String, String>> group) {
        this.feature = feature;
        this.group = group;
    }

    private Map<String, String> settings() {
        SettingsMap settingsMap = App.Companion.getInstance().getCache().getSettingsMap();
        Map<String, String> settings = settingsMap == null ? null : group.apply(settingsMap);
        return settings == null ? Collections.emptyMap() : settings;
    }

    /**
     * An absent key gives the fallback; a stored value, even an empty one, is returned as it is.
     */
    private String value(String key, String fallback) {
        String value = settings().get(key);
        return value == null ? fallback : value;
    }

    /**
     * Three states: null when the key is absent, true only for "true" in any letter case, false
     * for any other text, so "yes" gives false.
     */
    private Boolean flag(String key) {
        String value = settings().get(key);
        return value == null ? null : Boolean.valueOf(value);
    }

    public boolean isFeatureEnabled() {
        return AppSettingsUtils.INSTANCE.isFeatureEnabled(feature);
    }

    /**
     * The is...Available methods report only whether the key is present; a key stored with an
     * empty value still counts as available.
     */
    public boolean isDiscountSettingsAvailable() {
        return settings().containsKey("discount_settings");
    }

    /**
     * Null rather than empty when the key is missing, unlike the message getters.
     */
    public String getDiscountSettingsValue() {
        return value("discount_settings", null);
    }

    public boolean isTaxSettingsAvailable() {
        return settings().containsKey("tax_settings");
    }

    public String getTaxSettingsValue() {
        return value("tax_settings", null);
    }

    /**
     * True only for the exact text on_total; a missing key gives null, which never equals it.
     */
    public boolean isOnTotalTaxApplied() {
        return "on_total".equals(getTaxSettingsValue());
    }

    public boolean isTaxRateOnTotalTaxSettingAvailable() {
        return settings().containsKey("tax_rate_on_total");
    }

    /**
     * Empty both when the key is missing and when it is stored empty;
     * isTaxRateOnTotalTaxSettingAvailable tells the two apart.
     */
    public String getTaxRateOnTotalTax() {
        return value("tax_rate_on_total", "");
    }

    public boolean isDisplayHSNCodeKeyAvailable() {
        return settings().containsKey("is_display_hsn_code");
    }

    public Boolean getDisplayHSNCodeValue() {
        return flag("is_display_hsn_code");
    }

    public boolean isDisplayBankDetailsKeyAvailable() {
        return settings().containsKey("is_display_bank_details");
    }

    public Boolean getDisplayBankDetailsValue() {
        return flag("is_display_bank_details");
    }

    public boolean isTopMessageKeyAvailable() {
        return settings().containsKey("top_message");
    }

    public String getTopMessageValue() {
        return value("top_message", "");
    }

    public boolean isBottomMessageKeyAvailable() {
        return settings().containsKey("bottom_message");
    }

    public String getBottomMessageValue() {
        return value("bottom_message", "");
    }

    /**
     * Comes from the app-wide settings, so it is the same for every document type.
     */
    public String getTaxLabel() {
        return AppSettingsUtils.INSTANCE.getTaxLabel();
    }
}
