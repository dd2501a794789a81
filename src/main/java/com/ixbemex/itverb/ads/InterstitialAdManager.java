/*
 * Shows one interstitial ad as the exit step of its host activity. The ad starts loading on
 * construction, and showInterstitial either shows it or, if none has loaded, finishes the activity
 * at once. Closing the ad or failing to show it also finishes the activity.
 */
package com.ixbemex.itverb.ads;

import android.app.Activity;
import android.content.Context;

import com.ixbemex.itverb.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialAdManager implements InterstitialShower {

  /**
   * Must be an Activity, because loading, showing and finishing all cast it.
   */
  private final Context context;

  private InterstitialAd interstitialAd;

  public InterstitialAdManager(Context context) {
    this.context = context;

    loadAd();
  }

  @Override
  public void showInterstitial() {
    if (interstitialAd != null) {
      interstitialAd.show((Activity) context);
    } else {
      finishHostActivity();
    }
  }

  private void finishHostActivity() {
    ((Activity) context).finish();
  }

  private FullScreenContentCallback createFullScreenCallback() {
    return new FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {
        // Cleared so the spent ad is not shown again.
        interstitialAd = null;
        finishHostActivity();
      }

      @Override
      public void onAdFailedToShowFullScreenContent(AdError adError) {
        finishHostActivity();
      }
    };
  }

  private InterstitialAdLoadCallback createLoadCallback() {
    return new InterstitialAdLoadCallback() {
      @Override
      public void onAdLoaded(InterstitialAd ad) {
        // Only a loaded ad gets the callback that finishes the host once the ad is dismissed.
        interstitialAd = ad;
        if (interstitialAd != null) {
          interstitialAd.setFullScreenContentCallback(createFullScreenCallback());
        }
      }

      @Override
      public void onAdFailedToLoad(LoadAdError adError) {
        // A failed load leaves it null, so showInterstitial falls back to finishing immediately.
        interstitialAd = null;
      }
    };
  }

  private void loadAd() {
    AdRequest adRequest =
        new AdRequest.Builder()
            .build();
    InterstitialAd.load((Activity) context,
        context.getString(R.string.basic_interstitial_ad_unit_id),
        adRequest,
        createLoadCallback());
  }
}
