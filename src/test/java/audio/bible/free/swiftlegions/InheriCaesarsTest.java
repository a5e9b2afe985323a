/*
 * Queries the Bible content provider through the URIs held by InheriCaesars. The provider reads
 * its parameters from the selection and sort-order slots rather than SQL: chapters take the book
 * id as sort order, and verses take the chapter as selection and the book id as sort order. A
 * first query creates the database, and BibleDatabase writes then feed the favourite, mark and
 * note URIs.
 */
package audio.bible.free.swiftlegions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.reader.BibleDatabase;
import audio.bible.free.KirjatSpirit;

@RunWith(RobolectricTestRunner.class)
public class InheriCaesarsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final InheriCaesars uris = InheriCaesars.getInstance();

    private Cursor query(Uri uri, String selection, String sortOrder) {
        return resolver.query(uri, null, selection, null, sortOrder);
    }

    private String first(Cursor cursor, String column) {
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void booksOfEachPartMeetAtTheSplit() {
        // 66 = 39 + 27, and the new part starts at _id 40, just after the 39 old books.
        assertEquals(66, query(uris.booksUri, null, null).getCount());
        Cursor old = query(uris.booksOldUri, null, null);
        assertEquals(39, old.getCount());
        assertEquals("Genesis", first(old, "nombre"));
        Cursor fresh = query(uris.booksNewUri, null, null);
        assertEquals(27, fresh.getCount());
        assertEquals("40", first(fresh, "_id"));
    }

    @Test
    public void chaptersAndVersesOfABook() {
        Cursor chapters = query(uris.chapsUri, null, "19");
        assertEquals(2, chapters.getCount());
        chapters.moveToLast();
        assertEquals("2", chapters.getString(chapters.getColumnIndexOrThrow("capitulo")));

        // Chapter 2 of book 19 has 12 verses here, and an unmarked verse reads mark "0".
        Cursor verses = query(uris.versUri, "2", "19");
        assertEquals(12, verses.getCount());
        assertEquals("1", first(verses, "numero"));
        assertEquals("Why do the heathen rage, and the people imagine a vain thing?", first(verses, "texto"));
        assertEquals("0", first(verses, "mark"));
        verses.moveToLast();
        assertEquals("1", verses.getString(verses.getColumnIndexOrThrow("bis")));
    }

    @Test
    public void favouritesMarksAndNotesShowInTheirLists() {
        // Queried first so that the database exists before BibleDatabase is used, as the last test
        // shows.
        query(uris.booksUri, null, null);
        BibleDatabase db = BibleDatabase.getInstance(context);
        // toggleFavorite returns true on adding and false on removing; setMark returns true both
        // when setting 2 and when clearing with 0.
        assertTrue(db.toggleFavorite("3"));
        assertTrue(db.setMark("5", 2));
        db.saveNote(7, "My note|more", "15/12/2026");
        assertEquals("3", first(query(uris.favsUri, null, null), "_id"));
        assertEquals("2", first(query(uris.highUri, null, null), "mark"));
        Cursor notes = query(uris.notsUri, null, null);
        assertEquals("My note|more", first(notes, "notas"));
        assertEquals("15/12/2026", first(notes, "date"));
        // The pipe survives storage, and the note saved under 7 is read back by getNoteText(1, 1,
        // 7).
        assertEquals("My note|more", db.getNoteText(1, 1, 7));

        assertFalse(db.toggleFavorite("3"));
        assertTrue(db.setMark("5", 0));
        // Saving empty text removes the note, just as clearing a mark with 0 removes it from the
        // mark list.
        db.saveNote(7, "", "15/12/2026");
        assertEquals(0, query(uris.favsUri, null, null).getCount());
        assertEquals(0, query(uris.highUri, null, null).getCount());
        assertEquals(0, query(uris.notsUri, null, null).getCount());
    }

    @Test
    public void theFirstOpenMakesTheDatabaseAndLetsTheSplashGoOn() {
        query(uris.booksUri, null, null);
        assertTrue(context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getBoolean("smurmurDwellin", false));
        assertEquals(66, context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).getInt("bookTotal", 0));
        assertTrue(KirjatSpirit.dwellEnabled);
    }
}
