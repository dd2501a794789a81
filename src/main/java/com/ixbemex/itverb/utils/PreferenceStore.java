/*
 * Static wrapper around one private SharedPreferences file named itverb, opened from the app
 * instance on first use and written through a single shared editor. Writes use commit, which
 * finishes writing before it returns. Reads give null for a missing key unless a default is
 * passed.
 */
package com.ixbemex.itverb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbemex.itverb.App;

public class PreferenceStore {
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    public static void putString(String key, String val) {
        ensureInitialized();
        editor.putString(key, val);
        editor.commit();
    }

    public static String getString(String key) {
        return getStringOrDefault(key, null);
    }

    public static String getStringOrDefault(String key, String valDefault) {
        ensureInitialized();
        return sp.getString(key, valDefault);
    }

    private static void ensureInitialized() {
        if (sp == null) init();
    }

    private static void init() {
        Context context = App.getInstance();
        sp = context.getSharedPreferences("itverb", Context.MODE_PRIVATE);
        editor = sp.edit();
    }
}
