/*
 * Keeps one SQLite connection that every query method reads through, so any query made before
 * open() or after the last close() fails on a null database. getInstance replaces the shared
 * object when it is called with a different application context. List queries return cursors that
 * the caller must close. Single values and verse lists go through text() and pick(), which close
 * their own cursors. Helper builds the schema, loads every table in onCreate, and then records
 * that the app is ready.
 */
package app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import audio.bible.free.KirjatSpirit;

/**
 * The Bible text and the user's marks, favourites and notes, in one SQLite database. It is made on
 * the first open from the tab-separated files in assets/bible. open() and close(caller) are
 * counted, and the connection closes when the last caller has closed.
 */
public class BibleDatabase {

    private static final String NAME = "bible.db";
    /**
     * Every verse-list query uses this same column list, so the adapters see the same column names
     * in each list; _id is included because cursor adapters need that column.
     */
    private static final String VERSE_COLUMNS =
            "SELECT _id, libro, capitulo, numero, texto, mark, bis, notas, date FROM verses ";
    /**
     * Returns verse number, book id, chapter, book name and text in that order, and the daily and
     * random verse lists expose them by these positions.
     */
    private static final String VERSE_PICK = "SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto "
            + "FROM verses v JOIN books b ON b._id = v.libro ";
    private static BibleDatabase instance;

    private final Context context;
    private final Helper helper;
    private SQLiteDatabase db;
    /**
     * The number of open() calls that have not yet been matched by close(); the connection stays
     * open while this is above 0.
     */
    private int users;

    private BibleDatabase(Context context) {
        this.context = context.getApplicationContext();
        helper = new Helper(this.context);
    }

    public static synchronized BibleDatabase getInstance(Context context) {
        // One database for each application object (a test host starts a new one for each test).
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    public synchronized void open() {
        // A connection that was closed some other way is reopened rather than reused, and the
        // count still goes up on every call.
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        users++;
    }

    public synchronized void close(String caller) {
        Log.d("BibleDatabase", "close by " + caller);
        // Extra closes at a count of 0 are ignored, so the count never goes negative. With two
        // users, the first close leaves the connection open and the second closes the helper and
        // drops the handle.
        if (users > 0 && --users == 0) {
            helper.close();
            db = null;
        }
    }

    /**
     * Each value is turned into text with String.valueOf for the selection arguments, so a null
     * becomes the four-letter string null rather than SQL NULL.
     */
    private String[] args(Object... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }

    public Cursor getBooks(int from, int to) {
        // BETWEEN includes both ends, so getBooks(1, 39) returns ids 1 through 39.
        return db.rawQuery("SELECT _id, nombre FROM books WHERE _id BETWEEN ? AND ? ORDER BY _id", args(from, to));
    }

    public Cursor getChapters(int book) {
        // Each chapter row takes the smallest verse row id in that chapter as its _id, which gives
        // the cursor adapter the unique id it needs.
        return db.rawQuery("SELECT MIN(_id) AS _id, capitulo FROM verses WHERE libro = ? "
                + "GROUP BY capitulo ORDER BY capitulo", args(book));
    }

    public Cursor getVerses(int book, int chapter) {
        return db.rawQuery(VERSE_COLUMNS + "WHERE libro = ? AND capitulo = ? ORDER BY numero", args(book, chapter));
    }

    /**
     * The search text is wrapped in % to match anywhere in the verse; a % or _ typed by the user
     * acts as a wildcard, and SQLite's LIKE ignores case only for ASCII letters.
     */
    public Cursor searchVerses(int book, int chapter, String text) {
        return db.rawQuery(VERSE_COLUMNS + "WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                args(book, chapter, "%" + text + "%"));
    }

    public Cursor getFavorites() {
        return db.rawQuery(VERSE_COLUMNS + "WHERE fav = 1 ORDER BY _id", null);
    }

    public Cursor getNotes() {
        return db.rawQuery(VERSE_COLUMNS + "WHERE notas IS NOT NULL AND notas <> '' ORDER BY _id", null);
    }

    public Cursor getHighlights() {
        return db.rawQuery(VERSE_COLUMNS + "WHERE mark <> 0 ORDER BY _id", null);
    }

    /** Flips the verse's favourite flag; true when the verse is a favourite now. */
    public boolean toggleFavorite(String verseId) {
        // 1 - fav turns 0 into 1 and 1 into 0; the flag is then read back, so an id with no row
        // returns false.
        db.execSQL("UPDATE verses SET fav = 1 - fav WHERE _id = ?", args(verseId));
        return isFavorite(verseId);
    }

    public boolean isFavorite(String verseId) {
        // text() returns column values as strings, so the flag is compared with the string "1".
        return "1".equals(text("SELECT fav FROM verses WHERE _id = ?", verseId));
    }

    /** Sets the verse's colour mark, 0 for none; false when there is no such verse. */
    public boolean setMark(String verseId, int mark) {
        SQLiteStatement update = db.compileStatement("UPDATE verses SET mark = ? WHERE _id = ?");
        update.bindLong(1, mark);
        update.bindString(2, verseId);
        // executeUpdateDelete counts the rows it changed, so an unknown id gives false.
        return update.executeUpdateDelete() > 0;
    }

    /** Stores the user's note on a verse with its date; an empty note deletes it. */
    public void saveNote(int verseId, String note, String date) {
        // A null or blank note stores NULL in both notas and date, which removes the verse from
        // getNotes.
        boolean delete = note == null || note.trim().isEmpty();
        db.execSQL("UPDATE verses SET notas = ?, date = ? WHERE _id = ?",
                new Object[]{delete ? null : note, delete ? null : date, verseId});
    }

    /** The user's own note on the verse with this row id, or null. */
    public String getUserNote(int verseId) {
        // Returns null both when the verse has no note and when no verse has this id.
        return text("SELECT notas FROM verses WHERE _id = ?", verseId);
    }

    public String getBookName(int bookId) {
        return text("SELECT nombre FROM books WHERE _id = ?", bookId);
    }

    public int getChapterCount(int bookId) {
        // COUNT always returns one row, so this never parses null; a book with no verses gives 0.
        return Integer.parseInt(text("SELECT COUNT(DISTINCT capitulo) FROM verses WHERE libro = ?", bookId));
    }

    /** The number that keys a book's headings, commentary and notes. */
    public int getBookIndex(int bookId) {
        String number = getBookCode(bookId);
        // A book id with no row in books gives 0.
        return number == null ? 0 : Integer.parseInt(number);
    }

    public String getBookCode(int bookId) {
        return text("SELECT numero FROM books WHERE _id = ?", bookId);
    }

    public String getHeading(int bookNumber, int chapter, int verse) {
        // Headings, commentary and notes are keyed by the book's numero, which getBookIndex
        // returns, not by its row id.
        return text("SELECT texto FROM headings WHERE libro = ? AND capitulo = ? AND numero = ?", bookNumber, chapter, verse);
    }

    public String getCommentary(int bookNumber, int chapter, int verse) {
        return text("SELECT texto FROM commentary WHERE libro = ? AND capitulo = ? AND numero = ?", bookNumber, chapter, verse);
    }

    /** The user's own note on the verse, or null. */
    public String getNoteText(int bookNumber, int chapter, int verse) {
        // The join maps the book number back to its row in books, and the notas <> '' test also
        // drops NULL notes, because a comparison with NULL is never true.
        return text("SELECT v.notas FROM verses v JOIN books b ON b._id = v.libro WHERE b.numero = ? "
                + "AND v.capitulo = ? AND v.numero = ? AND v.notas <> ''", bookNumber, chapter, verse);
    }

    /** One verse for each calendar day: verse number, book id, chapter, book name and text. */
    public ArrayList<String> getDailyVerse() {
        int count = Integer.parseInt(text("SELECT COUNT(*) FROM verses"));
        // An empty verses table would make the remainder below divide by zero, so an empty list is
        // returned instead.
        if (count == 0) {
            return new ArrayList<>();
        }
        // This is the number of whole UTC days since the epoch, and its remainder picks a row
        // offset, so every device shows the same verse on the same UTC day. With 31,102 verses,
        // day 19,000 gives offset 19,000 and day 40,000 gives offset 8,898.
        long day = System.currentTimeMillis() / 86400000L;
        return pick(VERSE_PICK + "ORDER BY v._id LIMIT 1 OFFSET ?", day % count);
    }

    /** A verse drawn at random, in the same positions as getDailyVerse. */
    public ArrayList<String> getRandomVerse() {
        return pick(VERSE_PICK + "ORDER BY RANDOM() LIMIT 1");
    }

    private ArrayList<String> pick(String sql, Object... values) {
        ArrayList<String> verse = new ArrayList<>();
        // A query with no rows gives an empty list, and every column is read as a string, so
        // numbers arrive as decimal text.
        try (Cursor cursor = db.rawQuery(sql, args(values))) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    verse.add(cursor.getString(i));
                }
            }
        }
        return verse;
    }

    private String text(String sql, Object... values) {
        try (Cursor cursor = db.rawQuery(sql, args(values))) {
            // Only the first column of the first row is used; a query with no rows gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        /**
         * verses_ref makes each book, chapter and verse number unique, so a repeated line in
         * verses.tsv makes its insert throw; headings and commentary follow the same rule through
         * their primary keys.
         */
        private static final String[] SCHEMA = {
                "CREATE TABLE books (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, numero INTEGER NOT NULL)",
                "CREATE TABLE verses (_id INTEGER PRIMARY KEY, libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, "
                        + "numero INTEGER NOT NULL, texto TEXT NOT NULL, bis INTEGER NOT NULL DEFAULT 0, "
                        + "mark INTEGER NOT NULL DEFAULT 0, fav INTEGER NOT NULL DEFAULT 0, notas TEXT, date TEXT)",
                "CREATE UNIQUE INDEX verses_ref ON verses (libro, capitulo, numero)",
                "CREATE TABLE headings (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, "
                        + "texto TEXT NOT NULL, PRIMARY KEY (libro, capitulo, numero))",
                "CREATE TABLE commentary (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, "
                        + "texto TEXT NOT NULL, PRIMARY KEY (libro, capitulo, numero))"};

        private final Context context;

        Helper(Context context) {
            // Version 1 with an empty onUpgrade, so the schema and its data are only ever built by
            // onCreate on a new database.
            super(context, NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement : SCHEMA) {
                db.execSQL(statement);
            }
            // All four loads run inside the transaction that SQLiteOpenHelper wraps around
            // onCreate, so a failure part-way rolls back every table, and the next open tries
            // again from the start.
            int books = load(db, "books", "INSERT INTO books (_id, nombre, numero) VALUES (?, ?, ?)");
            // Fields are bound in the order they appear in each line, so every line of verses.tsv
            // must list bis before texto.
            load(db, "verses", "INSERT INTO verses (_id, libro, capitulo, numero, bis, texto) VALUES (?, ?, ?, ?, ?, ?)");
            load(db, "headings", "INSERT INTO headings (libro, capitulo, numero, texto) VALUES (?, ?, ?, ?)");
            load(db, "commentary", "INSERT INTO commentary (libro, capitulo, numero, texto) VALUES (?, ?, ?, ?)");
            SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            // smurmurDwellin is the flag AppHelper.isAppReady reads, and it is written only after
            // every file has loaded; bookTotal holds the number of book rows.
            prefs.edit().putBoolean("smurmurDwellin", true).putInt("bookTotal", books).apply();
            KirjatSpirit.dwellEnabled = true;
        }

        /** Inserts each line of assets/bible/name.tsv, its fields bound in order; returns the rows. */
        private int load(SQLiteDatabase db, String name, String insert) {
            SQLiteStatement statement = db.compileStatement(insert);
            int rows = 0;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("bible/" + name + ".tsv"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) continue;
                    // Clearing the bindings stops a short line from reusing a field left from the
                    // line before; an unbound parameter inserts NULL, which the NOT NULL columns
                    // reject.
                    statement.clearBindings();
                    // String.split drops trailing empty fields, so a line that ends in tabs binds
                    // fewer parameters than it has columns.
                    String[] fields = line.split("\t");
                    for (int i = 0; i < fields.length; i++) {
                        statement.bindString(i + 1, fields[i]);
                    }
                    statement.executeInsert();
                    rows++;
                }
            } catch (IOException e) {
                // A missing or unreadable asset stops creation, and everything loaded so far is
                // rolled back.
                throw new IllegalStateException("Cannot read bible/" + name + ".tsv", e);
            }
            return rows;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
