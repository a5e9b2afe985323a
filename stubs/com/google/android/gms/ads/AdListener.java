/* Stand-in for the Google Mobile Ads SDK, whose public API is not served here: only the members this app
 * calls; every ad load ends in the SDK's "no fill" error on the main thread. See README. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
