package audio.bible.free.swiftlegions;

import android.content.Context;

import ads.AdRequestData;
import appcompat.HostActivity;
import audio.bible.free.KirjatSpirit;
import interstitial.FullScreenAd;

/**
 * Shared holder of the current interstitial. The load and content callbacks clear and reload it.
 */
public enum AdManager {

    INSTANCE;

    private boolean shown;
    public FullScreenAd interstitialAd;
    final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;

    public void loadAd(Context context, String adUnit) {
        AdRequestData.Builder adBuilder = new AdRequestData.Builder();
        // Location is attached only when KirjatSpirit.location is set.
        if (KirjatSpirit.location != null) {
            adBuilder.setLocation(KirjatSpirit.location);
        }

        AdRequestData adRequest = adBuilder.build();
        FullScreenAd.load(
                context,
                adUnit,
                adRequest,
                new InterstitialLoadCallback(
                        this, context, adUnit));
    }

    public synchronized boolean showAd(Context context, HostActivity hostActivity) {
        // Ad-free users are never shown an ad; the ad state is reset instead.
        if (helper.isAdFree(context)) {
            helper.setAdState(context, "");
        } else if ((interstitialAd != null) && KirjatSpirit.interstitialReady) {
            shown = true;
            interstitialAd.show(hostActivity);
        }

        return shown;
    }

}
