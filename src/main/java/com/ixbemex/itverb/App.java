package com.ixbemex.itverb;

import android.app.Application;

import androidx.appcompat.app.g_2;

import com.ixbemex.itverb.api.UpdateApi;
import com.ixbemex.itverb.utils.N;
import com.google.firebase.analytics.FirebaseAnalytics;

import i.u;

/**
 * Null until onCreate has run; after that it holds the process's single Application object.
 */
public class App extends Application {

    static {
        g_2.B(true);
    }

    private static App sAppInstance;

    public static UpdateApi createApi() {
        // A new builder is set up on each call.
        u.b_2 builder = new u.b_2();
        builder.b(N.getUrlDbUpdate());
        builder.a(i.z.a.a.f());
        return builder.d().b(UpdateApi.class);
    }

    public static App getInstance() {
        return sAppInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sAppInstance = this;

        FirebaseAnalytics.getInstance(this);
    }

}
