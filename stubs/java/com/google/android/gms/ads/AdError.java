// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served: only
// the members the app calls, enough to let its code run. No ads are fetched or shown.
package com.google.android.gms.ads;

/**
 * Has no members here, unlike the SDK's AdError, which carries a code, a message and a domain.
 */
public class AdError {
}
