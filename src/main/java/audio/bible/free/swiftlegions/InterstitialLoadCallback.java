/*
 * Receives the outcome of one interstitial load request. It keeps the manager, context and ad unit
 * so that retries and the later full-screen callback reuse the same arguments.
 */
package audio.bible.free.swiftlegions;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import audio.bible.free.KirjatSpirit;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final AdManager adManager;
    final Context context;
    final String adUnit;

    InterstitialLoadCallback(AdManager adManager, Context context, String adUnit) {
        this.adManager = adManager;
        this.context = context;
        this.adUnit = adUnit;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        adManager.interstitialAd = null;
        KirjatSpirit.interstitialReady = false;
        // Retries while the shared attempt counter, incremented first, stays below 3. The failure
        // is logged whether or not a retry starts.
        if (++KirjatSpirit.adLoadAttempts < 3) {
            adManager.loadAd(
                    context, adUnit);
        }
        adManager.analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError.toString());
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        KirjatSpirit.interstitialReady = true;
        adManager.interstitialAd = interstitialAd;
        // The content callback gets this object, so its retries and reloads target the same ad
        // unit.
        interstitialAd.setFullScreenContentCallback(new InterstitialContentCallback(this));
    }
}
