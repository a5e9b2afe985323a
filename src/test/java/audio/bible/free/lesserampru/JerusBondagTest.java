/*
 * Covers the verse-image screen JerusBondag. It shows a given verse or a random one, links to the
 * reader and changes the background. It also shares the image with or without a chosen app,
 * handles the storage request on older SDKs, runs in call mode and falls back to an ad banner.
 * Tests open it through open(), which idles the looper so posted setup finishes, and read results
 * from views, started intents and preferences.
 */
package audio.bible.free.lesserampru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import audio.bible.free.R;
import audio.bible.free.YamweCountrTest;
import audio.bible.free.activities.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class JerusBondagTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /**
     * The extras a caller passes: the text, book name "John", verse 16, chapter 3, book id 43,
     * ChapQuant 3, background 2 and source "verse".
     */
    private Intent verse() {
        return new Intent(context, JerusBondag.class).putExtra("v_text", "For God so loved the world")
                .putExtra("b_name", "John").putExtra("v_number", 16).putExtra("c_number", 3).putExtra("b_id", 43)
                .putExtra("ChapQuant", 3).putExtra("imgBg", 2).putExtra("from", "verse");
    }

    private ActivityController<JerusBondag> open(Intent intent) {
        ActivityController<JerusBondag> controller = Robolectric.buildActivity(JerusBondag.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Samples pixel (0,0) of the image view's background bitmap; comparing it before and after a
     * click shows whether the background changed. A background that is not a BitmapDrawable would
     * throw ClassCastException.
     */
    private static int backgroundColor(JerusBondag screen) {
        return ((BitmapDrawable) screen.findViewById(R.id.garaunEvery).getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void aGivenVerseIsShownInQuotesWithItsReferenceAndOpensTheReader() {
        JerusBondag screen = open(verse()).get();
        // The verse is wrapped in double quotes, and the caption is built as b_name, c_number and
        // v_number, giving "John 3:16".
        assertEquals("\"For God so loved the world\"", ((TextView) screen.findViewById(R.id.bhiajkDeath)).getText().toString());
        TextView caption = screen.findViewById(R.id.yrepaireTabern);
        assertEquals("John 3:16", caption.getText().toString());
        caption.performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(16, reader.getIntExtra("Ver", 0));

        int before = backgroundColor(screen);
        // The background button changes the image but must leave the caption alone.
        screen.findViewById(R.id.goppressRaise).performClick();
        assertNotEquals(before, backgroundColor(screen));
        assertEquals("John 3:16", caption.getText().toString());
    }

    @Test
    public void withoutExtrasARandomVerseIsShownAndKeptAcrossRecreation() {
        // With no extras, a verse is picked from Genesis, Job, Psalms, Luke or John.
        ActivityController<JerusBondag> controller = open(new Intent(context, JerusBondag.class));
        String caption = ((TextView) controller.get().findViewById(R.id.yrepaireTabern)).getText().toString();
        assertTrue(caption.matches("(Genesis|Job|Psalms|Luke|John) \\d+:\\d+"));
        // Recreating the activity must keep the same verse, so the pick has to survive the
        // recreation.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(caption, ((TextView) controller.get().findViewById(R.id.yrepaireTabern)).getText().toString());
    }

    @Test
    public void aCallScreenTakesARandomVerseWithItsChapterCountAndBackEndsTheTask() {
        JerusBondag screen = open(new Intent(context, JerusBondag.class).putExtra("from", "call")).get();
        screen.findViewById(R.id.bhiajkDeath).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        int book = reader.getIntExtra("Book", 0);
        // The expected count depends on the book: 18 or 42 gives 1, 43 gives 3, and any other
        // gives 2. Book 43 therefore must carry ChapQuant 3.
        assertEquals(book == 18 || book == 42 ? 1 : book == 43 ? 3 : 2, reader.getIntExtra("ChapQuant", 0));

        // Changes the verse and reopens the reader up to 20 times until a different book comes up,
        // so the mapping is checked for a second book. If all 20 give the same book, the second
        // check repeats the first.
        for (int i = 0; i < 20 && reader.getIntExtra("Book", 0) == book; i++) {
            screen.findViewById(R.id.goppressRaise).performClick();
            screen.findViewById(R.id.bhiajkDeath).performClick();
            reader = shadowOf(screen).getNextStartedActivity();
        }
        book = reader.getIntExtra("Book", 0);
        assertEquals(book == 18 || book == 42 ? 1 : book == 43 ? 3 : 2, reader.getIntExtra("ChapQuant", 0));
        // Registers a handler for JPEG sends so the share has a target to resolve.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), new ResolveInfo());
        screen.findViewById(R.id.pixkCabjy).performClick();
        // The chooser wraps the share in EXTRA_INTENT, and its EXTRA_STREAM file is named
        // package_book_chapter_verse.jpg. John 3:16 with book 43 gives "<package>_43_3_16.jpg".
        Uri image = shadowOf(screen).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + "_" + book + "_" + reader.getIntExtra("Chap", 0) + "_"
                + reader.getIntExtra("Ver", 0) + ".jpg", image.getLastPathSegment());
        // In call mode, back finishes the screen and leaves "callMode" false.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(!prefs.getBoolean("callMode", true));
    }

    @Test
    public void aShareIsPinnedToTheChosenAppOnlyWhenItIsInstalled() {
        JerusBondag screen = open(verse()).get();
        screen.findViewById(R.id.pixkCabjy).performClick();
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The plain share names no package; its text is the reference, a newline, then the verse.
        assertNull(shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("John 3:16\nFor God so loved the world"));

        // Once the chosen app's package is installed, its button pins the share to that package.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        screen.findViewById(R.id.nzalmunWander).performClick();
        shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());
    }

    @Test
    public void theShareAfterTheStorageGrantGoesToTheAppChosenBefore() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        JerusBondag screen = open(verse()).get();
        // SDK 28 makes the click take the storage-permission path. The finally block sets it back
        // to 35 so a failure cannot leak the lowered value into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            screen.findViewById(R.id.nzalmunWander).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The click shares with the chosen app at once, before any permission result.
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, the repeated share must still name the app chosen before the
        // request.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", shared.getPackage());
    }

    @Test
    public void aDeniedStorageRequestSharesOnceAndAsksNoMore() {
        JerusBondag screen = open(verse()).get();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            screen.findViewById(R.id.nzalmunWander).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // Drains the activity the click started, so the next check sees only what the denial
            // started.
            shadowOf(screen).getNextStartedActivity();
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertNotNull(shadowOf(screen).getNextStartedActivity());
            // The same request object means no second permission request was made after the
            // denial.
            assertSame(request, shadowOf(screen).getLastRequestedPermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void theAdChainEndsInTheWebBanner() {
        JerusBondag screen = open(verse()).get();
        // Settles until every ad source has had its turn, so the chain can reach its last step,
        // the web banner.
        YamweCountrTest.settle();
        WebView banner = screen.findViewById(R.id.abridecBacksli);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("http://localhost:8080/a/audio.bible.free.banner.html", shadowOf(banner).getLastLoadedUrl());
    }
}
