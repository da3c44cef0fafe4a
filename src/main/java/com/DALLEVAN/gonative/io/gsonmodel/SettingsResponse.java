/*
 * Holds the full list of settings and reads typed values from it by key. getSettingsForKey walks
 * the list for the first entry whose name matches. Each typed getter calls it with one of the key
 * constants and parses the value. It returns -1 when the entry is missing or its value does not
 * parse.
 */
package com.DALLEVAN.gonative.io.gsonmodel;

import java.util.ArrayList;

public class SettingsResponse extends ArrayList<SettingsModel> {

    /**
     * These are the names of entries in the settings list; each typed getter below passes one of
     * them to getSettingsForKey.
     */
    public static final String KEY_SETTINGS_MINIMUM_TO_CALL = "minimal_balance";
    public static final String KEY_SETTINGS_MINUTE_COST = "cost_per_minute";
    public static final String KEY_SETTINGS_AMOUNT = "minimal_withdraw_amount";
    public static final String KEY_SETTINGS_TEACHER_VALUE = "teacher_percent";
    public static final String KEY_SETTINGS_MIN_PAYPAL_AMOUNT = "minimal_paypal_top_up";
    public static final String KEY_DEPOSIT_COST_AMOUNT = "reservation_deposit_amount";

    /**
     * Searches the list in order, so with duplicate names the first entry wins; it returns null
     * when nothing matches.
     */
    public SettingsModel getSettingsForKey(String key) {
        SettingsModel settingsModel = null;
        for (SettingsModel s : this) {
            if (s.getName().equals(key)) {
                settingsModel = s;
                break;
            }
        }
        return settingsModel;
    }

    /**
     * Example: a value of "2.5" gives 2.5f, while "abc" prints the stack trace and gives -1.
     */
    public float getMinimalBalance() {
        float result = -1;
        SettingsModel settingsModel = getSettingsForKey(KEY_SETTINGS_MINIMUM_TO_CALL);
        if (settingsModel != null) {
            try {
                result = Float.parseFloat(settingsModel.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public float getReservationCost() {
        float result = -1;
        SettingsModel settingsModel = getSettingsForKey(KEY_DEPOSIT_COST_AMOUNT);
        if (settingsModel != null) {
            try {
                result = Float.parseFloat(settingsModel.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public float getCostPerMinute() {
        float result = -1;
        SettingsModel settingsModel = getSettingsForKey(KEY_SETTINGS_MINUTE_COST);
        if (settingsModel != null) {
            try {
                result = Float.parseFloat(settingsModel.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Parses with Integer.parseInt, so "10" yields 10.0f once widened to the float return type,
     * while "10.5" fails and yields -1.
     */
    public float getMinimalAmount() {
        int result = -1;
        SettingsModel settingsModel = getSettingsForKey(KEY_SETTINGS_AMOUNT);
        if (settingsModel != null) {
            try {
                result = Integer.parseInt(settingsModel.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Uses the same integer-only parsing as getMinimalAmount, applied to the minimal_paypal_top_up
     * entry.
     */
    public float getMinimalPayPalAmount() {
        int result = -1;
        SettingsModel settingsModel = getSettingsForKey(KEY_SETTINGS_MIN_PAYPAL_AMOUNT);
        if (settingsModel != null) {
            try {
                result = Integer.parseInt(settingsModel.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
