// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served: only
// the members the app calls, enough to let its code run. No ads are fetched or shown.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
