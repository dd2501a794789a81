/*
 * Returns the given context's package name as the key and keeps no state of its own.
 */
package com.ixbemex.itverb.utils;

import android.content.Context;

/**
 * Stands in for the app's hidden key for stored encoded text, which is not recovered: it gives
 * the package name, so the shipped data carries no encoded text.
 */
public class KeyProvider {
    public static String getKey(Context context) {
        return context.getPackageName();
    }
}
