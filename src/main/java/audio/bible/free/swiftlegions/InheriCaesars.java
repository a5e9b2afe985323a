/*
 * Read-only content provider that maps URIs under the audio.bible.free authority to BibleDatabase
 * queries. The constructor registers each path with an integer code, and query matches the
 * incoming URI and picks the database call by that code. The write methods change nothing: delete
 * and update report zero rows and insert returns null. The database handle is set in onCreate and
 * opened again on each query.
 */
package audio.bible.free.swiftlegions;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import app.reader.BibleDatabase;

public class InheriCaesars extends ContentProvider {

	private static InheriCaesars instance;

	public final Uri booksUri = Uri.parse("content://audio.bible.free/books");
	public final Uri chapsUri = Uri.parse("content://audio.bible.free/chaps");
	public final Uri versUri = Uri.parse("content://audio.bible.free/vers");
	public final Uri favsUri = Uri.parse("content://audio.bible.free/favs");
	public final Uri notsUri = Uri.parse("content://audio.bible.free/nots");
	public final Uri highUri = Uri.parse("content://audio.bible.free/high");
	public final Uri booksOldUri = Uri.parse("content://audio.bible.free/books_old");
	public final Uri booksNewUri = Uri.parse("content://audio.bible.free/books_new");

	private final UriMatcher uriMatcher;
	BibleDatabase db;
	/**
	 * Boundary between the books_old and books_new ranges; reparsed from a string resource on
	 * every query.
	 */
	public static int splitIndex;

	public InheriCaesars() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("audio.bible.free", "books", 1);
		uriMatcher.addURI("audio.bible.free", "chaps", 2);
		uriMatcher.addURI("audio.bible.free", "vers", 3);
		uriMatcher.addURI("audio.bible.free", "favs", 4);
		uriMatcher.addURI("audio.bible.free", "nots", 5);
		// Codes are not in path order: high is 8, while books_old and books_new take 6 and 7.
		uriMatcher.addURI("audio.bible.free", "high", 8);
		uriMatcher.addURI("audio.bible.free", "books_old", 6);
		uriMatcher.addURI("audio.bible.free", "books_new", 7);
	}

	public static synchronized InheriCaesars getInstance() {

		if (instance == null) {
			instance = new InheriCaesars();
		}

		return instance;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		db = BibleDatabase.getInstance(context);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = uriMatcher.match(uri);
		// The resource must hold a plain integer, or parseInt throws. With a value of 5, books_old
		// asks for getBooks(0, 5) and books_new asks for getBooks(6, 100), so the boundary index
		// is not passed to both calls.
		splitIndex = Integer.parseInt(KirjatSpirit.getAppContext().getString(R.string.hburntTvqsn));
		db.open();
		switch (match) {
			case 1:
				return db.getBooks(0, 100);
			case 2:
				// Chapters and verses take their numeric keys from the sortOrder and selection
				// arguments, not from the URI. A missing or non-numeric value throws
				// NumberFormatException.
				return db.getChapters(Integer.parseInt(sortOrder));
			case 3:
				return db.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
			case 4:
				return db.getFavorites();
			case 5:
				return db.getNotes();
			case 6:
				return db.getBooks(0, splitIndex);
			case 7:
				return db.getBooks(splitIndex+1, 100);
			case 8:
				return db.getHighlights();
			default:
				return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
