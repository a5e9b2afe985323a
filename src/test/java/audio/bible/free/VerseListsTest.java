/*
 * Robolectric tests of the favourites, notes and highlight list screens against the real
 * BibleDatabase. Each test seeds the database through db(), builds a screen and inspects its
 * ListView adapter, where position 0 is a header and verses start at 1. Actions run through
 * onContextItemSelected with items built by ChapterActivityTest.longPressItem, and dialog buttons
 * are clicked through ShadowDialog. When a screen answers by starting an intent at itself, the
 * test either delivers that intent to the same controller or builds the screen again from it, then
 * checks the refreshed list.
 */
package audio.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.reader.BibleDatabase;
import audio.bible.free.activities.ChapterActivity;
import audio.bible.free.activities.ChapterActivityTest;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.activities.NotesActivity;
import audio.bible.free.lesserampru.MordecaShould;

@RunWith(RobolectricTestRunner.class)
public class VerseListsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every call opens the shared instance again, so seeding and later checks go through the same
     * database the screens use.
     */
    private BibleDatabase db() {
        BibleDatabase db = BibleDatabase.getInstance(context);
        db.open();
        return db;
    }

    /**
     * setup() takes the activity through create, start and resume before YamweCountrTest.settle()
     * runs.
     */
    private <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        YamweCountrTest.settle();
        return activity;
    }

    /**
     * Searches the whole view tree depth-first and stops at the first TextView whose text matches
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void favouritesListTheirVersesUnderTheHeaderAndATapOpensTheVerse() {
        db().toggleFavorite("57");
        FavoritesActivity screen = open(FavoritesActivity.class);
        ListView list = screen.findViewById(R.id.ehundredCircum);
        // One favourite gives two adapter items: the header plus its row.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("John", ((TextView) row.findViewById(R.id.verse_book)).getText().toString());
        assertEquals("1:", ((TextView) row.findViewById(R.id.ver_chap)).getText().toString());
        row.performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(43, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));

        // Unfavouriting row 1 leaves only the header, and the screen then shows the text of
        // R.string.goffendeArabia.
        screen.onContextItemSelected(ChapterActivityTest.longPressItem(list, 1, R.id.fav));
        YamweCountrTest.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(shows(screen.getWindow().getDecorView(), context.getString(R.string.goffendeArabia)));
    }

    @Test
    public void aNoteWrittenFromTheFavouritesShowsInItsRow() {
        db().toggleFavorite("57");
        org.robolectric.android.controller.ActivityController<FavoritesActivity> controller =
                Robolectric.buildActivity(FavoritesActivity.class).setup();
        YamweCountrTest.settle();
        ListView list = controller.get().findViewById(R.id.ehundredCircum);
        controller.get().onContextItemSelected(ChapterActivityTest.longPressItem(list, 1, R.id.note));
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // The note goes into the first EditText found in the editor's window.
        ChapterActivityTest.findEditText(editor.getWindow().getDecorView()).setText("The Word");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, including starting the
        // intent back to the screen.
        ShadowLooper.idleMainLooper();
        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        // As the system does: a SINGLE_TOP intent goes to the screen on top, any other makes the screen anew.
        if ((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            controller.newIntent(back);
        } else {
            controller = Robolectric.buildActivity(FavoritesActivity.class, back).setup();
        }
        YamweCountrTest.settle();
        list = controller.get().findViewById(R.id.ehundredCircum);
        // getChildAt reads the row laid out on screen, not one built fresh by the adapter, so this
        // checks what the user actually sees.
        assertEquals("The Word", ((TextView) list.getChildAt(1).findViewById(R.id.verse_note)).getText().toString());
    }

    @Test
    public void notesListTheirNoteAndADeletedNoteLeavesTheList() {
        // Only the text before '|' is expected in the row, wrapped in quotes: "Born again|see 1
        // Peter" shows as "\"Born again\"".
        db().saveNote(81, "Born again|see 1 Peter", "15 Dec 2026");
        org.robolectric.android.controller.ActivityController<NotesActivity> controller =
                Robolectric.buildActivity(NotesActivity.class).setup();
        YamweCountrTest.settle();
        NotesActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.ehundredCircum);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("\"Born again\"", ((TextView) row.findViewById(R.id.cwalkingWithin)).getText().toString());
        assertEquals("15 Dec 2026", ((TextView) row.findViewById(R.id.note_date)).getText().toString());

        screen.onContextItemSelected(ChapterActivityTest.longPressItem(list, 1, R.id.note));
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the one that deletes the note.
        editor.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("From", 0));
        // The intent goes to the running screen, so the same ListView held in list must drop to
        // the header alone.
        controller.newIntent(back);
        YamweCountrTest.settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void anUnmarkedVerseLeavesTheHighlights() {
        db().setMark("4", 5);
        MordecaShould screen = open(MordecaShould.class);
        ListView list = screen.findViewById(R.id.ehundredCircum);
        assertEquals(2, list.getAdapter().getCount());
        screen.onContextItemSelected(ChapterActivityTest.longPressItem(list, 1, R.id.mark));
        YamweCountrTest.settle();
        assertEquals(1, list.getAdapter().getCount());
        // An empty highlights cursor shows the unmark reached the database, not just the adapter.
        assertFalse(db().getHighlights().moveToFirst());
    }

    /** Whether a row view that showed the note of row 1, bound again to row 2 as scrolling does, offers to copy a note. */
    private static boolean aRecycledRowOffersACopiedNote(Activity screen) {
        ListView list = screen.findViewById(R.id.ehundredCircum);
        // The view built for position 1 is passed as convertView for position 2, as a ListView
        // does when it recycles rows.
        View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, 2, list.getAdapter().getItemId(2)));
        // Menu item 7777 is present only when the screen offers to copy a note for the pressed
        // row.
        return menu.findItem(7777) != null;
    }

    @Test
    public void aRecycledRowOffersNoNoteOfTheVerseItShowedBefore() {
        // Only verse 57 has a note. A row recycled from 57 and rebound to 58 must not carry 57's
        // note over.
        db().saveNote(57, "The Word", "15 Dec 2026");
        db().toggleFavorite("57");
        db().toggleFavorite("58");
        assertFalse(aRecycledRowOffersACopiedNote(open(FavoritesActivity.class)));
        // The same recycling check runs on the MordecaShould screen with both verses marked.
        db().setMark("57", 5);
        db().setMark("58", 5);
        assertFalse(aRecycledRowOffersACopiedNote(open(MordecaShould.class)));
    }

    @Test
    public void favouritesMadeAnewForAConfigurationChangeStillShowTheirVerses() {
        db().toggleFavorite("57");
        org.robolectric.android.controller.ActivityController<FavoritesActivity> controller =
                Robolectric.buildActivity(FavoritesActivity.class).setup();
        YamweCountrTest.settle();
        // recreate() destroys the activity and builds it again, as the system does on a
        // configuration change.
        controller.recreate();
        YamweCountrTest.settle();
        ListView list = controller.get().findViewById(R.id.ehundredCircum);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("John", ((TextView) row.findViewById(R.id.verse_book)).getText().toString());
    }
}
