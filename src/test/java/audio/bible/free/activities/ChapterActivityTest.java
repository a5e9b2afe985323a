/*
 * Robolectric tests for ChapterActivity, the reader that lists one chapter's verses. chapter()
 * builds the launch intent with the Book, Chap, Ver, ChapQuant and BookName extras. open() sets
 * the activity up and settles it, and row() binds a fresh adapter row so its views can be
 * inspected. landed() follows a navigation end to end by building a new reader from the intent the
 * old one started. longPressItem and findEditText stand in for a real long press and for searching
 * a dialog's views. The assertions rest on the bundled text: Genesis 1 has 31 rows and John 3 row
 * 15 is verse 16.
 */
package audio.bible.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Dialog;
import android.app.NotificationManager;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.GridView;

import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.reader.BibleDatabase;
import app.reader.ChapterLinkMovement;
import audio.bible.free.lesserampru.JerusBondag;

import audio.bible.free.R;
import audio.bible.free.YamweCountrTest;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /**
     * ChapQuant sets how many chapters the reader treats the book as having. The title picker
     * shows that many cells, 2 for the Genesis tests here.
     */
    static Intent chapter(Context context, int book, int chapter, int verse, int chapters, String name) {
        return new Intent(context, ChapterActivity.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("Ver", verse).putExtra("ChapQuant", chapters).putExtra("BookName", name);
    }

    private ChapterActivity open(int book, int chapter, int verse, int chapters, String name) {
        ActivityController<ChapterActivity> controller =
                Robolectric.buildActivity(ChapterActivity.class, chapter(context, book, chapter, verse, chapters, name)).setup();
        YamweCountrTest.settle();
        return controller.get();
    }

    /**
     * Passing null as the convert view inflates a new row bound to that position, so the check
     * does not depend on which rows the list has laid out.
     */
    private View row(ChapterActivity reader, int position) {
        ListView list = reader.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aChapterShowsItsVersesWithHeadingsCommentaryAndItalics() {
        // Rows are 0-based, so verse n is row n - 1. Only the first verse here carries a heading
        // and a commentary.
        ChapterActivity reader = open(1, 1, 3, 2, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        assertEquals(31, list.getAdapter().getCount());
        View first = row(reader, 0);
        assertEquals("1", ((TextView) first.findViewById(R.id.jfishhoProfi)).getText().toString());
        assertEquals("In the beginning God created the heaven and the earth.",
                ((TextView) first.findViewById(R.id.itahtimhMelchiz)).getText().toString());
        TextView heading = first.findViewById(R.id.verse_heading);
        assertEquals(View.VISIBLE, heading.getVisibility());
        assertEquals("The Creation", heading.getText().toString());
        TextView comment = first.findViewById(R.id.verse_comment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        assertTrue(comment.getText().toString().contains("John 1:1-3"));
        assertEquals(View.GONE, row(reader, 1).findViewById(R.id.verse_heading).getVisibility());

        ChapterActivity psalm = open(19, 2, 0, 2, "Psalms");
        // Row 11 is Psalm 2 verse 12, which is drawn in italics.
        TextView last = row(psalm, 11).findViewById(R.id.itahtimhMelchiz);
        assertEquals(Typeface.ITALIC, last.getTypeface().getStyle());
    }

    private Intent next(ChapterActivity reader) {
        return shadowOf(reader).getNextStartedActivity();
    }

    /**
     * After checking the book and chapter extras, it builds a reader from the started intent and
     * checks the text of its first verse, so the whole navigation is exercised.
     */
    private ChapterActivity landed(Intent intent, int book, int chapter, String firstVerse) {
        assertEquals(book, intent.getIntExtra("Book", 0));
        assertEquals(chapter, intent.getIntExtra("Chap", 0));
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
        YamweCountrTest.settle();
        assertTrue(((TextView) row(reader, 0).findViewById(R.id.itahtimhMelchiz)).getText().toString().startsWith(firstVerse));
        return reader;
    }

    @Test
    public void previousAndNextCrossTheEndsOfBooksButNotOfTheBible() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        // Next from chapter 1 of 2 starts chapter 2 and stores lastGenesis as the string "2".
        reader.findViewById(R.id.next).performClick();
        Intent second = next(reader);
        assertEquals(2, second.getIntExtra("Chap", 0));
        assertEquals("2", prefs.getString("lastGenesis", null));
        // Previous from Genesis 1 starts nothing, because there is no earlier book.
        reader.findViewById(R.id.prev).performClick();
        assertNull(next(reader));

        ChapterActivity psalms = open(19, 1, 0, 2, "Psalms");
        // A right fling is previous. From Psalms 1 it goes to book 18 at chapter 1, whose next
        // then returns to Psalms 1.
        YamweCountrTest.swipe(psalms.findViewById(android.R.id.list), 400, 0);
        ChapterActivity job = landed(next(psalms), 18, 1, "There was a man in the land of Uz");
        job.findViewById(R.id.next).performClick();
        landed(next(job), 19, 1, "Blessed is the man that walketh not in the counsel of the ungodly");

        ChapterActivity john = open(43, 1, 0, 3, "John");
        // Calling navigateChapter directly crosses from John 1 back to book 42 at chapter 1.
        john.navigateChapter("prev");
        landed(next(john), 42, 1, "Forasmuch as many have taken in hand");

        // Revelation is book 66, so next starts nothing even with zero chapters given.
        ChapterActivity revelation = open(66, 0, 0, 0, "Revelation");
        revelation.navigateChapter("next");
        assertNull(next(revelation));
    }

    @Test
    public void verticalSwipesHideAndShowTheControls() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        View list = reader.findViewById(android.R.id.list);
        // A finger moving down the text hides the controls; moving up brings them back.
        YamweCountrTest.swipe(list, 0, 400);
        assertEquals(View.GONE, reader.findViewById(R.id.qrxzupGardens).getVisibility());
        YamweCountrTest.swipe(list, 0, -400);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.qrxzupGardens).getVisibility());
    }

    @Test
    public void theVerseAndItsCommentaryAreCopied() {
        // copy puts the reference, a newline and then the verse on the clipboard. copycom copies
        // the commentary text alone.
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        reader.onContextItemSelected(longPressItem(list, 0, R.id.copy));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith("Genesis 1:1\nIn the beginning God created"));
        reader.onContextItemSelected(longPressItem(list, 0, R.id.copycom));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("The first words of Scripture"));
    }

    @Test
    public void theDisplayTogglesAreRemembered() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        // Each toggle flips its stored flag. The getBoolean defaults are the opposite of the
        // expected values, so a missing key would fail the check.
        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.numbers).performClick();
        assertFalse(prefs.getBoolean("showComments", true));
        assertFalse(prefs.getBoolean("showNumbers", true));
        reader.findViewById(R.id.notes).performClick();
        assertTrue(prefs.getBoolean("showNotes", true));
        YamweCountrTest.settle();
        View first = row(reader, 0);
        assertEquals(View.GONE, first.findViewById(R.id.verse_comment).getVisibility());

        // A new reader reads showComments as false and hides the commentary from the start.
        // Clicking again stores true.
        ChapterActivity again = open(1, 1, 0, 2, "Genesis");
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.verse_comment).getVisibility());
        again.findViewById(R.id.comments).performClick();
        assertTrue(prefs.getBoolean("showComments", false));
    }

    @Test
    public void theSearchFiltersTheChapterFromTwoLetters() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        // "whales" leaves one Genesis 1 verse. A single letter does not filter, so all 31 come
        // back.
        reader.onQueryTextChange("whales");
        YamweCountrTest.settle();
        assertEquals(1, list.getAdapter().getCount());
        reader.onQueryTextChange("w");
        YamweCountrTest.settle();
        assertEquals(31, list.getAdapter().getCount());
    }

    @Test
    public void theTitleOpensThePickerWhoseCellOpensThatChapter() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        reader.getSupportActionBar().getCustomView().findViewById(R.id.mbowedFrien).performClick();
        YamweCountrTest.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView cells = picker.findViewById(R.id.qaltogetAskelon);
        assertEquals(2, cells.getAdapter().getCount());
        // populateItems creates the grid's child views so that performItemClick has a view to
        // click. Cell 1 is chapter 2 of book 1.
        shadowOf(cells).populateItems();
        shadowOf(cells).performItemClick(1);
        // The start is read from the application's shadow, so the check does not depend on which
        // context started the chapter.
        Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, chosen.getIntExtra("Chap", 0));
        assertEquals(1, chosen.getIntExtra("Book", 0));
    }

    @Test
    public void aCommentaryLinkOpensThatChapterAtThatVerse() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        TextView comment = row(reader, 0).findViewById(R.id.verse_comment);
        URLSpan[] links = SpannableString.valueOf(comment.getText()).getSpans(0, comment.length(), URLSpan.class);
        // The commentary's link carries this URL, and its movement method is ChapterLinkMovement.
        assertEquals("B:43 1:1-3", links[0].getURL());
        assertTrue(comment.getMovementMethod() instanceof ChapterLinkMovement);

        // A tap on the link: the link alone, so the tap's offset falls inside it.
        TextView tapped = new TextView(reader);
        tapped.setText(android.text.Html.fromHtml("<a href=\"B:43 1:1-3\">John 1:1-3</a>"));
        tapped.setMovementMethod(ChapterLinkMovement.getInstance());
        tapped.measure(0, 0);
        tapped.layout(0, 0, tapped.getMeasuredWidth(), tapped.getMeasuredHeight());
        assertTrue(ChapterLinkMovement.getInstance().onTouchEvent(tapped, (android.text.Spannable) tapped.getText(),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1, 0)));
        // The link opens book 43 at chapter 1, verse 1, with ChapQuant 3, and stores lastJohn as
        // "1".
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(43, opened.getIntExtra("Book", 0));
        assertEquals(1, opened.getIntExtra("Chap", 0));
        assertEquals(1, opened.getIntExtra("Ver", 0));
        assertEquals(3, opened.getIntExtra("ChapQuant", 0));
        assertEquals("1", prefs.getString("lastJohn", null));
    }

    @Test
    public void theChapterIsReadAloudWithItsHeadings() {
        ChapterActivity reader = open(19, 2, 0, 2, "Psalms");
        reader.findViewById(R.id.sound).performClick();
        // The play press creates the engine, but the shadow never calls onInit, so the test
        // reports a successful start itself.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        YamweCountrTest.settle();
        assertTrue(speech.getSpokenTextList().contains("The Reign of the LORD's Anointed"));
        assertTrue(speech.getSpokenTextList().contains("Why do the heathen rage, and the people imagine a vain thing?"));

        // Once the pause after the last verse ends, a second press reads again from the title.
        speech.getUtteranceProgressListener().onDone("Silence");
        // The next spoken entry after this count is the first thing the second press says.
        int spoken = speech.getSpokenTextList().size();
        reader.findViewById(R.id.sound).performClick();
        assertEquals("Psalms 2", speech.getSpokenTextList().get(spoken));

        // With the engine ready, Listen reads the verse at once, after its reference.
        ListView list = reader.findViewById(android.R.id.list);
        spoken = speech.getSpokenTextList().size();
        reader.onContextItemSelected(longPressItem(list, 0, R.id.listen));
        assertEquals("Psalms 2 1", speech.getSpokenTextList().get(spoken));
        assertEquals("Why do the heathen rage, and the people imagine a vain thing?", speech.getLastSpokenText());

        // Another reader closed shuts the shared engine; a play here then makes a new one.
        Robolectric.buildActivity(ChapterActivity.class, chapter(context, 19, 1, 0, 2, "Psalms")).setup().destroy();
        reader.findViewById(R.id.sound).performClick();
        assertNotSame(speech, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()));
    }

    @Test
    public void aReaderMadeAnewForAConfigurationChangeStillShowsItsVerses() {
        ActivityController<ChapterActivity> controller =
                Robolectric.buildActivity(ChapterActivity.class, chapter(context, 1, 1, 0, 2, "Genesis")).setup();
        YamweCountrTest.settle();
        // recreate destroys the reader and builds a new one from the same intent. The rows must be
        // loaded again before row 1 shows number 2.
        controller.recreate();
        YamweCountrTest.settle();
        assertEquals("2", ((TextView) row(controller.get(), 1).findViewById(R.id.jfishhoProfi)).getText().toString());
    }

    @Test
    public void theTextButtonStoresTheSizeAndReopensTheChapter() {
        ChapterActivity reader = open(43, 3, 16, 3, "John");
        reader.findViewById(R.id.text).performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 2 stores fontSize 2, finishes the reader and restarts it at the same
        // chapter, verse and book name.
        shadowOf(sizes.getListView()).performItemClick(2);
        assertEquals(2, prefs.getInt("fontSize", 0));
        assertTrue(reader.isFinishing());
        Intent again = next(reader);
        assertEquals(3, again.getIntExtra("Chap", 0));
        assertEquals(16, again.getIntExtra("Ver", 0));
        assertEquals("John", again.getStringExtra("BookName"));
    }

    @Test
    public void tenBacksBringTheExitDialog() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        // backPressCount is a static field shared across screens. It is set to 0 and then counted
        // to 9, so the press below is the tenth.
        audio.bible.free.KirjatSpirit.backPressCount = 0;
        for (int i = 0; i < 9; i++) {
            audio.bible.free.KirjatSpirit.backPressCount++;
        }
        reader.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // On the tenth press the exit dialog shows and the reader stays open.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void aDailyLaunchRecordsTheChapterAndClearsTheNotification() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first, so there is one for the daily launch to clear.
        notifications.notify(3010, new android.app.Notification());
        Robolectric.buildActivity(ChapterActivity.class, chapter(context, 43, 3, 16, 3, "John").putExtra("Daily", 1)).setup();
        // The Daily extra records the chapter as lastJohn and the book as lastBook, and removes
        // every notification.
        assertEquals("3", prefs.getString("lastJohn", null));
        assertEquals(43, prefs.getInt("lastBook", 0));
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The context menu's item as a long press on the row at that position gives it. */
    public static RoboMenuItem longPressItem(ListView list, int position, int itemId) {
        // The row is inflated fresh, as in row().
        View row = list.getAdapter().getView(position, null, list);
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        // A plain RoboMenuItem has no menu info. This subclass returns the same
        // AdapterContextMenuInfo (row, position, id) that a real long press passes, which
        // onContextItemSelected reads to find the verse.
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    @Test
    public void aVerseIsFavouredAndUnfavouredFromItsMenu() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        // Row 2 (verse 3) is stored under the key "3", and choosing fav a second time removes it.
        reader.onContextItemSelected(longPressItem(list, 2, R.id.fav));
        assertTrue(BibleDatabase.getInstance(context).isFavorite("3"));
        reader.onContextItemSelected(longPressItem(list, 2, R.id.fav));
        assertFalse(BibleDatabase.getInstance(context).isFavorite("3"));
    }

    @Test
    public void aVerseIsMarkedFromTheSheetAndUnmarkedFromItsMenu() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        reader.onContextItemSelected(longPressItem(list, 1, R.id.mark));
        // The sheet is shown through a posted task, so the looper is idled before it is looked up.
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.violet).performClick();
        BibleDatabase db = BibleDatabase.getInstance(context);
        android.database.Cursor high = db.getHighlights();
        high.moveToFirst();
        // The violet choice stores row 1 with _id "2" and mark "9".
        assertEquals("2", high.getString(high.getColumnIndexOrThrow("_id")));
        assertEquals("9", high.getString(high.getColumnIndexOrThrow("mark")));
        YamweCountrTest.settle();

        // The menu item is captured for row 1 before another row is bound, so unmarking must use
        // the item's menu info and not the last bound row.
        RoboMenuItem unmark = longPressItem(list, 1, R.id.mark);
        // Scrolling binds another, unmarked row before the choice is made.
        list.getAdapter().getView(2, null, list);
        reader.onContextItemSelected(unmark);
        assertEquals(0, db.getHighlights().getCount());
    }

    @Test
    public void aNoteIsWrittenFromTheSheetAndTheReaderComesBackWithTheMessage() {
        ChapterActivity reader = open(1, 1, 0, 2, "Genesis");
        ListView list = reader.findViewById(android.R.id.list);
        reader.onContextItemSelected(longPressItem(list, 0, R.id.mark));
        ShadowLooper.idleMainLooper();
        // txt_note on the sheet opens an editor dialog. Its text, including the "|", is stored
        // exactly as typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_note).performClick();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = findEditText(editor.getWindow().getDecorView());
        text.setText("Read again|tomorrow");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Read again|tomorrow", BibleDatabase.getInstance(context).getNoteText(1, 1, 1));
        // Saving starts ChapterActivity again with From set to 1.
        Intent back = shadowOf(reader).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("From", 0));

        reader.onNewIntent(back);
        // The reader refreshes a delayed time after onNewIntent, so the looper clock is advanced
        // 400 ms before the loaders are settled.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        YamweCountrTest.settle();
        TextView note = row(reader, 0).findViewById(R.id.verse_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertTrue(note.getText().toString().startsWith("Read again"));
    }

    /**
     * Searches depth first in child order and returns the first EditText found, or null when there
     * is none.
     */
    public static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVerseIsSharedAsAnImage() {
        ChapterActivity reader = open(43, 3, 0, 3, "John");
        ListView list = reader.findViewById(android.R.id.list);
        // Row 15 is John 3:16. share_as_img starts JerusBondag with the verse number, chapter,
        // book id, text and the source "verse".
        reader.onContextItemSelected(longPressItem(list, 15, R.id.share_as_img));
        Intent image = shadowOf(reader).getNextStartedActivity();
        assertEquals(JerusBondag.class.getName(), image.getComponent().getClassName());
        assertEquals(16, image.getIntExtra("v_number", 0));
        assertEquals(3, image.getIntExtra("c_number", 0));
        assertEquals(43, image.getIntExtra("b_id", 0));
        assertTrue(image.getStringExtra("v_text").startsWith("For God so loved the world"));
        assertEquals("verse", image.getStringExtra("from"));

        reader.onContextItemSelected(longPressItem(list, 15, R.id.share));
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        // share wraps the send intent in a chooser. The inner intent carries the qfamiliaForwar
        // subject and text that begins with the reference and a newline.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.qfamiliaForwar), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("John 3:16\nFor God so loved"));
    }
}
