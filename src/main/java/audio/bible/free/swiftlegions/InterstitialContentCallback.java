/*
 * Reacts to a loaded interstitial's full-screen events. It reaches the ad manager, context and ad
 * unit through the load callback that attached it.
 */
package audio.bible.free.swiftlegions;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdError;
import audio.bible.free.KirjatSpirit;

class InterstitialContentCallback extends FullScreenContentCallback {

    final InterstitialLoadCallback loadCallback;

    InterstitialContentCallback(InterstitialLoadCallback callback) {
        loadCallback = callback;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loadCallback.adManager.interstitialAd = null;
        KirjatSpirit.interstitialReady = false;
        // Shares KirjatSpirit.adLoadAttempts with the load callback. Starting from 0, the first
        // two failures start a new load and the third does not.
        if (++KirjatSpirit.adLoadAttempts < 3) {
            loadCallback.adManager.loadAd(
                    loadCallback.context, loadCallback.adUnit);
        }
        loadCallback.adManager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError.toString());
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Dropping the shown ad makes showAd return false until the fresh load below completes.
        // Dismissal reloads without consulting the attempt counter.
        loadCallback.adManager.interstitialAd = null;
        loadCallback.adManager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        loadCallback.adManager.loadAd(loadCallback.context, loadCallback.adUnit);
    }
}
