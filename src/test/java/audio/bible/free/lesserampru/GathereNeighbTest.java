/*
 * Checks that when billing does not report a purchase as paid, GathereNeighb leaves "isPurchased"
 * false, stays open and shows the "purchase_unpaid" toast.
 */
package audio.bible.free.lesserampru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import audio.bible.free.R;

@RunWith(RobolectricTestRunner.class)
public class GathereNeighbTest {

    @Test
    public void aPurchaseThatBillingDoesNotReportPaidIsNotRecorded() {
        GathereNeighb screen = Robolectric.buildActivity(GathereNeighb.class).setup().get();
        ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Lets the billing result be delivered on the main looper before the asserts.
        ShadowLooper.idleMainLooper();
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getBoolean("isPurchased", false));
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.purchase_unpaid), ShadowToast.getTextOfLatestToast());
    }
}
