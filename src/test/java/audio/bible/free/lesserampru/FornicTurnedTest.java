/*
 * Checks the chapter-list screen FornicTurned. Its grid has one cell per chapter and marks the
 * chapter read last, and a tap opens the reader and records that chapter. The title button reads
 * the book aloud through text-to-speech and stops with the screen, and a dialog appears when the
 * run counters call for it. Every test opens the screen through open(), which also settles pending
 * work with YamweCountrTest.settle().
 */
package audio.bible.free.lesserampru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import audio.bible.free.R;
import audio.bible.free.YamweCountrTest;
import audio.bible.free.activities.ChapterActivity;

@RunWith(RobolectricTestRunner.class)
public class FornicTurnedTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /**
     * Passes the book number and name, runs the activity through setup, then settles so the
     * chapter data has loaded before any assert.
     */
    private ActivityController<FornicTurned> open(String bookName, int book) {
        Intent intent = new Intent(context, FornicTurned.class).putExtra("Book", book).putExtra("BookName", bookName);
        ActivityController<FornicTurned> controller = Robolectric.buildActivity(FornicTurned.class, intent).setup();
        YamweCountrTest.settle();
        return controller;
    }

    @Test
    public void theLastChapterIsMarkedAndATapOpensAChapter() {
        // The key is built from the book name; the value "2" marks chapter 2, which is position 1
        // in the zero-based grid.
        prefs.edit().putString("lastGenesis", "2").apply();
        FornicTurned screen = open("Genesis", 1).get();
        GridView grid = screen.findViewById(R.id.badverXcfwt);
        assertEquals(2, grid.getAdapter().getCount());
        // The check mark is applied while a cell view is built, so getView for position 1 must run
        // before the checked position is read.
        grid.getAdapter().getView(1, null, grid);
        assertEquals(1, grid.getCheckedItemPosition());

        // Lays out the cells so performItemClick has a view to click; position 0 is chapter 1.
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(1, chapter.getIntExtra("Book", 0));
        assertEquals(1, chapter.getIntExtra("Chap", 0));
        // ChapQuant carries the grid's count, 2 for this book.
        assertEquals(2, chapter.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", chapter.getStringExtra("BookName"));
        // The tap overwrites the last-read chapter with "1".
        assertEquals("1", prefs.getString("lastGenesis", null));
    }

    @Test
    public void theTitleReadsTheWholeBookAndStopsWithTheScreen() {
        ActivityController<FornicTurned> controller = open("Psalms", 19);
        // The read button sits in the action bar's custom view, not in the content layout.
        controller.get().getSupportActionBar().getCustomView().findViewById(R.id.mbowedFrien).performClick();
        YamweCountrTest.settle();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The speech engine answers as a device's does once it is bound.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // One utterance per verse, from the book's first verse to the one starting "Kiss the Son",
        // 18 in all.
        assertEquals(18, speech.getSpokenTextList().size());
        assertEquals("Blessed is the man that walketh not in the counsel of the ungodly, nor standeth in the way of"
                + " sinners, nor sitteth in the seat of the scornful.", speech.getSpokenTextList().get(0));
        assertTrue(speech.getSpokenTextList().get(17).startsWith("Kiss the Son"));
        // Pausing and stopping the screen must shut the engine down.
        controller.pause().stop();
        assertTrue(speech.isShutdown());
    }

    @Test
    public void theCallPromptComesOnEvenRuns() {
        // "numRun" 4 is an even run and "call_prompt" 1 switches the prompt on; together they make
        // opening the screen show a dialog.
        prefs.edit().putInt("numRun", 4).putInt("call_prompt", 1).apply();
        open("Genesis", 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
