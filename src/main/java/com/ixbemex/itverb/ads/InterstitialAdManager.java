package com.ixbemex.itverb.ads;

import android.app.Activity;
import android.content.Context;

import com.ixbemex.itverb.R;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.x.a;
import com.google.android.gms.ads.x.b_2;

/**
 * The context must be an Activity: it is cast for loading, showing and finishing.
 */
public final class InterstitialAdManager implements InterstitialShower {

  private final Context context;

  private a interstitialAd;

  public InterstitialAdManager(Context context) {
    this.context = context;

    // Loading starts at construction, ahead of any showInterstitial call.
    loadAd();
  }

  @Override
  public void showInterstitial() {
    if (interstitialAd != null) {
      interstitialAd.d((Activity) context);
    } else {
      // No ad loaded yet, or loading failed: the host closes at once.
      finishHostActivity();
    }
  }

  private void finishHostActivity() {
    ((Activity) context).finish();
  }

  private k createFullScreenCallback() {
    return new k() {
      @Override
      public void d() {
        // Cleared so a later showInterstitial finishes the host directly instead of reusing this
        // ad.
        interstitialAd = null;
        finishHostActivity();
      }

      @Override
      public void b(com.google.android.gms.ads.a adError) {
        finishHostActivity();
      }
    };
  }

  private b_2 createLoadCallback() {
    return new b_2() {
      @Override
      public void b(a ad) {
        interstitialAd = ad;
        if (interstitialAd != null) {
          interstitialAd.b(createFullScreenCallback());
        }
      }

      @Override
      public void a(l adError) {
        interstitialAd = null;
      }
    };
  }

  private void loadAd() {
    f_2 adRequest =
        new f_2.a()
            .c();
    a.a((Activity) context,
        context.getString(R.string.basic_interstitial_ad_unit_id),
        adRequest,
        createLoadCallback());
  }
}
