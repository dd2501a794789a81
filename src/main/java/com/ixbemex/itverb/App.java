/*
 * Application subclass that stores itself as a process-wide instance in onCreate, starts
 * analytics, and builds the Retrofit API used for update checks.
 */
package com.ixbemex.itverb;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixbemex.itverb.api.UpdateApi;
import com.ixbemex.itverb.utils.N;
import com.google.firebase.analytics.FirebaseAnalytics;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends Application {

    static {
        // Lets vector drawables load from resources on older platforms; a static block applies it
        // before any activity is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static App sAppInstance;

    public static UpdateApi createApi() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(N.getUrlDbUpdate());
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build().create(UpdateApi.class);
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
