/*
 * Checks AdManager's interstitial handling. A load that gets no fill is tried three times in all
 * and leaves no ad stored and nothing marked ready. showAd returns true only when an ad object is
 * present. The counter and flags are static fields on KirjatSpirit and AdManager.INSTANCE, so each
 * test sets them before it acts.
 */
package audio.bible.free.swiftlegions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import audio.bible.free.KirjatSpirit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anInterstitialWithNoFillIsRetriedTwiceThenLeftAlone() {
        // Static, so it is zeroed before counting.
        KirjatSpirit.adLoadAttempts = 0;
        AdManager.INSTANCE.loadAd(context, "unit");
        ShadowLooper.idleMainLooper();
        // Three is the first attempt plus two retries.
        assertEquals(3, KirjatSpirit.adLoadAttempts);
        assertFalse(KirjatSpirit.interstitialReady);
        assertNull(AdManager.INSTANCE.interstitialAd);
        assertFalse(AppHelper.INSTANCE.isInterstitialReady(context));
    }

    @Test
    public void showAdTellsWhetherThisCallShowedAnAd() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // An InterstitialAd whose methods do nothing lets showAd run without loading a real ad.
        AdManager.INSTANCE.interstitialAd = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
            }
        };
        KirjatSpirit.interstitialReady = true;
        // With an ad present and the ready flag set, the call reports that it showed one; with the
        // ad null, it returns false.
        assertTrue(AdManager.INSTANCE.showAd(context, host));
        AdManager.INSTANCE.interstitialAd = null;
        assertFalse(AdManager.INSTANCE.showAd(context, host));
    }
}
