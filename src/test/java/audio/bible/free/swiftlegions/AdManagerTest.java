package audio.bible.free.swiftlegions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import audio.bible.free.KirjatSpirit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anInterstitialWithNoFillIsRetriedTwiceThenLeftAlone() {
        KirjatSpirit.adLoadAttempts = 0;
        AdManager.INSTANCE.loadAd(context, "unit");
        ShadowLooper.idleMainLooper();
        assertEquals(3, KirjatSpirit.adLoadAttempts);
        assertFalse(KirjatSpirit.interstitialReady);
        assertNull(AdManager.INSTANCE.interstitialAd);
        assertFalse(AppHelper.INSTANCE.isInterstitialReady(context));
    }
}
