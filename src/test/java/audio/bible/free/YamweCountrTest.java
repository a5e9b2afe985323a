/*
 * Robolectric tests that drive the YamweCountr activity through its real lifecycle and then check
 * what it leaves behind: grid adapter counts, entries in the "BiblePreferences" file, started
 * intents and shown dialogs. Each test starts the activity through start(), which runs setup and
 * then settle, so data loaded off the main thread is on screen before any assertion runs. A test
 * that seeds preferences must do so before start, because the activity reads them while it is
 * created. settle and swipe are public static so ChapterActivityTest can reuse them.
 */
package audio.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.lesserampru.FornicTurned;
import audio.bible.free.lesserampru.GathereNeighb;
import audio.bible.free.lesserampru.JerusBondag;

@RunWith(RobolectricTestRunner.class)
public class YamweCountrTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests write this file to seed the activity's state before start, and read it afterwards to
     * check what the activity stored.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /**
     * Lets the provider's loaders finish on their threads and their results reach the screen: runs
     * the main looper until it has had nothing to do for 400 ms (at most 5 s).
     */
    public static void settle() {
        // quietSince moves forward every time the looper had work, so the loop ends 400 ms after
        // the last work was seen. For example, a loader result posted at 150 ms keeps the loop
        // running until about 550 ms. The 5 s cap bounds a looper that never goes quiet.
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() - start < 5000) {
            if (!ShadowLooper.shadowMainLooper().isIdle()) {
                ShadowLooper.idleMainLooper();
                quietSince = System.currentTimeMillis();
            }
            // The real sleep gives loader threads wall-clock time to post their results, which
            // idling alone would not give them.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting it go on with a half-loaded
                // screen.
                throw new AssertionError(e);
            }
        }
        // Drains anything posted during the last sleep, after the loop saw the looper as quiet.
        ShadowLooper.idleMainLooper();
    }

    /** A horizontal or vertical fling over the view, as a finger makes it, starting left of the row buttons. */
    public static void swipe(View view, float dx, float dy) {
        // All three events share the down time t and cover the distance in 20 ms, fast enough to
        // read as a fling. With dx = -400, the move is at x = -100 and the up at x = -300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx / 2, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 300 + dy, 0));
    }

    private YamweCountr start() {
        return start(new Intent(context, YamweCountr.class));
    }

    private YamweCountr start(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible before the loaders are
        // settled.
        ActivityController<YamweCountr> controller = Robolectric.buildActivity(YamweCountr.class, intent).setup();
        settle();
        return controller.get();
    }

    @Test
    public void booksFillTheGridAndTheTabsSwitchIt() {
        YamweCountr home = start();
        GridView grid = home.findViewById(R.id.ihidesWaxed);
        // All 66 books show before any tab is chosen.
        assertEquals(66, grid.getAdapter().getCount());

        home.findViewById(R.id.sburiedFollowe).performClick();
        settle();
        assertEquals(27, grid.getAdapter().getCount());
        assertEquals("sburiedFollowe", prefs.getString("lastTab", null));

        // Position 3 in the 27-book tab opens book 43, so that tab's numbering starts at 40. The
        // click also stores lastBook.
        shadowOf(grid).performItemClick(3);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(FornicTurned.class.getName(), opened.getComponent().getClassName());
        assertEquals(43, opened.getIntExtra("Book", 0));
        assertEquals("John", opened.getStringExtra("BookName"));
        assertEquals(43, prefs.getInt("lastBook", 0));
    }

    @Test
    public void swipesCycleTheTabsBothWaysAndTheTabIsRestored() {
        YamweCountr home = start();
        GridView grid = home.findViewById(R.id.ihidesWaxed);
        // A left fling (negative dx) moves to fprovoPhara. The next two right flings undo it and
        // go one tab further, to sburiedFollowe.
        swipe(grid, -400, 0);
        settle();
        assertEquals("fprovoPhara", prefs.getString("lastTab", null));
        assertEquals(39, grid.getAdapter().getCount());
        swipe(grid, 400, 0);
        swipe(grid, 400, 0);
        settle();
        assertEquals("sburiedFollowe", prefs.getString("lastTab", null));

        // A fresh activity with no seeding reads lastTab and reopens the 27-book tab.
        GridView again = start().findViewById(R.id.ihidesWaxed);
        assertEquals(27, again.getAdapter().getCount());
    }

    @Test
    public void theLastBookIsSelectedInTheTabThatHoldsIt() {
        prefs.edit().putInt("lastBook", 43).putString("lastTab", "sburiedFollowe").apply();
        GridView grid = start().findViewById(R.id.ihidesWaxed);
        // Robolectric's paused main looper runs only tasks already due, and settle never moves its
        // clock, so the clock is advanced here to let a delayed selection run.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(3, grid.getSelectedItemPosition());
    }

    @Test
    public void theTitleOpensTheMoreAppsDialog() {
        YamweCountr home = start();
        home.getSupportActionBar().getCustomView().findViewById(R.id.mbowedFrien).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        ((androidx.appcompat.app.AlertDialog) more).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.rhandsTalker), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsTheExitDialogWhoseYesEndsTheAppWithoutAnAd() {
        YamweCountr home = start();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // cruz_de_salir only dismisses the dialog. The second back press shows a new dialog whose
        // yes button finishes the activity.
        exit.findViewById(R.id.cruz_de_salir).performClick();
        assertTrue(!exit.isShowing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theToolPromptComesOnEvenRunsWhenTheServerAsksForIt() {
        // With numRun at 1 before launch, the launch counts it up to 2. Because tool_prompt is 1,
        // that run shows the prompt dialog.
        prefs.edit().putInt("tool_prompt", 1).putInt("numRun", 1).apply();
        start(new Intent(context, YamweCountr.class).putExtra("Ref", "Splash"));
        assertEquals(2, prefs.getInt("numRun", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDeepLinkOpensItsScreenOnceAndIsCleared() {
        // The stored ExtraData routes the start to its screen and is then overwritten with "", so
        // a later start does not open that screen again.
        prefs.edit().putString("ExtraData", "Favorites").apply();
        YamweCountr home = start();
        assertEquals(FavoritesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getString("ExtraData", null));
    }

    @Test
    public void theMenuSwitchesNightModeAndOpensTheOtherScreens() {
        YamweCountr home = start();
        // menu_night stores modType 2 and switches the app-wide default night mode to yes.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        assertEquals(GathereNeighb.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_feedback));
        // Feedback is sent through a chooser intent, not directly.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }
}
