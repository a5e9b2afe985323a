/*
 * Singleton that loads and shows interstitial ads. loadAd builds a request, adds the last known
 * location when there is one, and passes an InterstitialLoadCallback to InterstitialAd.load. That
 * callback, and the content callback it attaches, write the loaded ad into interstitialAd and set
 * the shared KirjatSpirit.interstitialReady flag. showAd reads both and shows the ad only when
 * both say it is ready.
 */
package audio.bible.free.swiftlegions;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import android.app.Activity;
import audio.bible.free.KirjatSpirit;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public enum AdManager {

    INSTANCE;

    private boolean shown;
    public InterstitialAd interstitialAd;
    final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;

    public void loadAd(Context context, String adUnit) {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        // Location is attached only when KirjatSpirit.lastLocation is set.
        if (KirjatSpirit.lastLocation != null) {
            adBuilder.setLocation(KirjatSpirit.lastLocation);
        }

        AdRequest adRequest = adBuilder.build();
        InterstitialAd.load(
                context,
                adUnit,
                adRequest,
                new InterstitialLoadCallback(
                        this, context, adUnit));
    }

    /**
     * Returns true only when show was called. Ad-free users instead get their stored ad state
     * reset, and the method returns false.
     */
    public synchronized boolean showAd(Context context, Activity hostActivity) {
        shown = false;
        if (helper.isAdFree(context)) {
            helper.setAdState(context, "");
        } else if ((interstitialAd != null) && KirjatSpirit.interstitialReady) {
            shown = true;
            interstitialAd.show(hostActivity);
        }

        return shown;
    }

}
