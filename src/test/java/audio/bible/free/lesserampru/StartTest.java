/*
 * Runs the splash ShallProph and the intro EphratPoverty against a local AppServer that serves
 * files from "stubs/server" and records registrations. The splash() helpers advance the main
 * looper and sleep in real time so work on other threads can finish, then return the activity the
 * splash started. Tests check where the splash leads given overlay permission and
 * "neverPermissions", the preferences it sets up, the registration it posts, the images it saves,
 * and the intro's page count.
 */
package audio.bible.free.lesserampru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.reader.ImageDownloadTask;
import audio.bible.free.R;
import audio.bible.free.YamweCountr;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Shared by every test; started once before the class and stopped after it.
     */
    private static AppServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer(8080, new File("stubs/server")).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the splash until it has gone on, as the host's main thread would, and returns where it went. */
    private Intent splash(Intent intent) {
        return splash(Robolectric.buildActivity(ShallProph.class, intent).setup().get());
    }

    /**
     * Runs up to 100 rounds, each idling 100 ms of looper time and sleeping 20 ms, about 2 s of
     * real time at most. It stops once the splash is finishing and "img_5.nomedia" exists, so the
     * image download has also finished. On timeout it returns whatever was started, possibly null.
     */
    private Intent splash(ShallProph splash) {
        File saved = new File(context.getFilesDir(), "img_5.nomedia");
        for (int i = 0; i < 100 && !(splash.isFinishing() && saved.exists()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure instead of swallowing it.
                throw new AssertionError(e);
            }
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    private Intent splash() {
        return splash(new Intent(context, ShallProph.class));
    }

    @Test
    public void theSplashSetsUpAndOpensTheIntroWhileThePermissionsAreMissing() {
        Intent next = splash();
        assertEquals(EphratPoverty.class.getName(), next.getComponent().getClassName());
        // The intro is told Perm_Overlay false and Perm_Location true, and is marked as coming
        // from "Splash".
        assertFalse(next.getBooleanExtra("Perm_Overlay", true));
        assertTrue(next.getBooleanExtra("Perm_Location", false));
        assertEquals("Splash", next.getStringExtra("Ref"));
        assertTrue(prefs.getBoolean("smurmurDwellin", false));
        // The first run sets the counters to 1, "store" to 0 and "isPurchased" to false, and
        // stores a non-empty registration id.
        assertEquals(1, prefs.getInt("timesPerm", 0));
        assertEquals(1, prefs.getInt("tool_prompt", 0));
        assertEquals(1, prefs.getInt("natives", 0));
        assertEquals(1, prefs.getInt("exits", 0));
        assertEquals(1, prefs.getInt("shortcut", 0));
        assertEquals(0, prefs.getInt("store", -1));
        assertFalse(prefs.getBoolean("isPurchased", true));
        assertTrue(prefs.getString("registration_id", "").length() > 0);
    }

    @Test
    public void theSplashOpensHomeWhenNothingIsMissingOrTheUserSaidNever() {
        // The overlay setting is static shadow state, so it is turned back off below once the home
        // cases are checked.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(YamweCountr.class.getName(), splash().getComponent().getClassName());
        // A splash that was paused and resumed must still go home.
        ShallProph paused = Robolectric.buildActivity(ShallProph.class).setup().pause().resume().get();
        assertEquals(YamweCountr.class.getName(), splash(paused).getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(false);

        // With "neverPermissions" set, the splash goes home even without the overlay, and saves
        // the "Action" extra as "ExtraData".
        prefs.edit().putBoolean("neverPermissions", true).apply();
        Intent next = splash(new Intent(context, ShallProph.class).putExtra("Action", "Notes"));
        assertEquals(YamweCountr.class.getName(), next.getComponent().getClassName());
        assertEquals("Notes", prefs.getString("ExtraData", null));
    }

    @Test
    public void theServerKeepsTheDevicesRegistration() throws Exception {
        // Counts registrations first so the new one is at index before, then polls up to 100 times
        // 20 ms for it.
        int before = server.registrations().size();
        splash();
        for (int i = 0; i < 100 && server.registrations().size() == before; i++) {
            Thread.sleep(20);
        }
        // The posted body is JSON whose "gcm_regid" equals the stored "registration_id".
        JSONObject registration = new JSONObject(server.registrations().get(before));
        assertEquals(prefs.getString("registration_id", null), registration.getString("gcm_regid"));
        assertEquals("audio.bible.free", registration.getString("package"));
    }

    @Test
    public void atMostTwoNewImagesAreSavedAndNoneTwice() {
        splash();
        File dir = context.getFilesDir();
        // The splash saves img_4 and img_5 but not img_6, at most two new images per run.
        assertTrue(new File(dir, "img_4.nomedia").exists());
        assertTrue(new File(dir, "img_5.nomedia").exists());
        assertFalse(new File(dir, "img_6.nomedia").exists());

        ImageDownloadTask task = new ImageDownloadTask(null);
        // After that run, the list "1,4,5,6" yields only img_6, and a body without "img" yields an
        // empty list.
        assertEquals(java.util.Collections.singletonList("img_6"), task.parseImageNames(context, "{\"img\":\"1,4,5,6\"}"));
        assertTrue(task.parseImageNames(context, "{}").isEmpty());
    }

    @Test
    public void theIntroShowsOnePagePerMissingPermissionAndFinishOpensHome() {
        // Location, phone state and the Xiaomi flag with no overlay page give 4 pages.
        Intent intent = new Intent(context, EphratPoverty.class).putExtra("Perm_Location", true)
                .putExtra("Perm_State", true).putExtra("Perm_Overlay", false).putExtra("Is_Xiaomi", true);
        EphratPoverty intro = Robolectric.buildActivity(EphratPoverty.class, intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.gzxfwrPasture);
        assertEquals(4, pager.getAdapter().getCount());
        Button next = intro.findViewById(R.id.button);
        // Three clicks reach the last page, where the button shows the finish text.
        for (int i = 0; i < 3; i++) {
            next.performClick();
        }
        assertEquals(context.getString(R.string.ffruitfAbund), next.getText().toString());
        ShadowLooper.idleMainLooper();
        // Clicks every page's "never ask" action, then confirms the dialog, which sets
        // "neverPermissions".
        for (androidx.fragment.app.Fragment page : intro.getSupportFragmentManager().getFragments()) {
            android.widget.TextView action = page.getView().findViewById(R.id.slide_action);
            if (action.getText().toString().equals(context.getString(R.string.slide_action_never_ask))) {
                action.performClick();
            }
        }
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("neverPermissions", false));
        // Next on the last page opens home with Ref "IntroActivity".
        next.performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(YamweCountr.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));

        // Perm_Location false with Is_Chinese true gives 6 pages.
        EphratPoverty all = Robolectric.buildActivity(EphratPoverty.class, new Intent(context, EphratPoverty.class)
                .putExtra("Perm_Location", false).putExtra("Is_Chinese", true)).setup().get();
        assertEquals(6, ((ViewPager) all.findViewById(R.id.gzxfwrPasture)).getAdapter().getCount());
    }
}
