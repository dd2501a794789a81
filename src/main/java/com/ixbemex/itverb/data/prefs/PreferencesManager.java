/*
 * Keeps two integer settings in the app's default SharedPreferences: a sort mode and a
 * rate-the-app status counter. Getters fall back to defaults when a key was never written. Setters
 * save with commit, which writes synchronously and returns whether the write succeeded, and that
 * result is passed back to the caller.
 */
package com.ixbemex.itverb.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesManager {
    private static final String SORT_MODE_POS = "SharedPreferencesManagerSortModePos";
    private static final String APPLICATION_RATE_STATUS = "SharedPreferencesManagerRateApplicationStatus";

    public static int getRateApplicationStatus(Context context) {
        SharedPreferences sp = getPrefs(context);
        // Reads as 0 until first written.
        return sp.getInt(APPLICATION_RATE_STATUS, 0);
    }

    public static int getSortMode(Context context) {
        SharedPreferences preferences = getPrefs(context);
        // An unset sort mode reads as 2.
        return preferences.getInt(SORT_MODE_POS, 2);
    }

    public static boolean setRateApplicationStatus(Context context, int value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(APPLICATION_RATE_STATUS, value);
        return editor.commit();
    }

    /**
     * Reads the current value and stores it plus one, e.g. an unset status reads 0 and is saved as
     * 1.
     */
    public static boolean incrementRateStatus(Context context) {
        int rateApplicationStatus = getRateApplicationStatus(context);
        return setRateApplicationStatus(context, rateApplicationStatus + 1);
    }

    public static boolean setSortMode(Context context, int value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SORT_MODE_POS, value);
        return editor.commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
