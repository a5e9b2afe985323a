/*
 * Checks the AppHelper singleton against the Robolectric application, comparing each answer with
 * values read straight from the app's resources or preferences. Nothing is reset between calls, so
 * the background check compares consecutive results instead of a start value.
 */
package audio.bible.free.swiftlegions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.Configuration;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import audio.bible.free.R;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppHelper helper = AppHelper.INSTANCE;

    @Test
    public void markColoursGoFromNameToNumberToColourAndBack() {
        assertEquals(1, helper.getColorKey("SoftGray"));
        assertEquals(10, helper.getColorKey("SoftGreen"));
        assertEquals("SoftViolet", helper.getColorName(helper.getColorKey("SoftViolet")));
        assertEquals(ContextCompat.getColor(context, R.color.SoftPink), helper.colorByName(context, helper.getColorName(5)));
        // Key 0 is the fallback both ways: an unknown name gives 0, key 0 gives no name, and a
        // null name gives the idhnzyHypocr colour.
        assertEquals(0, helper.getColorKey("Plaid"));
        assertNull(helper.getColorName(0));
        assertEquals(ContextCompat.getColor(context, R.color.idhnzyHypocr), helper.colorByName(context, null));
    }

    @Test
    public void shareTextFitsEachTarget() {
        String store = "https://play.google.com/store/apps/details?id=audio.bible.free";
        assertEquals("\"Jesus wept.\" John 11:35", helper.buildShareText(context, "FB", "John", "11", "35", "Jesus wept."));
        // WA bolds the reference, strips tags (<i>wept</i> becomes wept) and adds the store link
        // after a blank line; FB above quotes the text and adds no link.
        assertEquals("*John 11:35*\nJesus wept.\n\n" + store, helper.buildShareText(context, "WA", "John", "11", "35", "Jesus <i>wept</i>."));
        assertEquals("John 11:35\nJesus wept.\n\n" + store, helper.buildShareText(context, "Other", "John", "11", "35", "Jesus wept."));
    }

    @Test
    public void everyStoreNameGivesTheOneStore() {
        // Any name, even an empty one, returns the one BiblePreferences store.
        assertSame(helper.getPreferences(context, "YamweCountr"), helper.getPreferences(context, "NeithBabylo"));
        assertSame(context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE), helper.getPreferences(context, ""));
    }

    @Test
    public void theTextScaleIsOnePointTheStoredSize() {
        for (int size : new int[]{0, 5, 12}) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            // Sizes 0, 5 and 12 give scales 1.0, 1.5 and 1.12, which are read back from the
            // context's own configuration, not from the passed copy.
            helper.applyFontScale(context, configuration, Float.parseFloat("1." + size + "f"));
            assertEquals(Float.parseFloat("1." + size), context.getResources().getConfiguration().fontScale, 0.0001f);
        }
    }

    @Test
    public void eachBackgroundIndexDiffersFromTheLast() {
        int first = helper.getImageBackground(context);
        int second = helper.getImageBackground(context);
        int third = helper.getImageBackground(context);
        // Indices cycle 1, 2, 3: after 3 comes 3 % 3 + 1 = 1.
        assertEquals(first % 3 + 1, second);
        assertEquals(second % 3 + 1, third);
    }
}
