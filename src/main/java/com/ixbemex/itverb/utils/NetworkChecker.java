/*
 * Reports whether the system's active network exists and is connected; no active network counts as
 * offline. It takes its context from the app instance, so callers need not pass one.
 */
package com.ixbemex.itverb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixbemex.itverb.App;

public class NetworkChecker {
    public static boolean isOnline() {
        Context context = App.getInstance();
        ConnectivityManager cm = (ConnectivityManager)context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
