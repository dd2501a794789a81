/*
 * Single-method contract for displaying an interstitial, which InterstitialAdManager implements.
 */
package com.ixbemex.itverb.ads;

public interface InterstitialShower {
  void showInterstitial();
}
