/*
 * Loads the verse's note into an edit field inside a dialog, writes the edited text back through
 * BibleDatabase, and then starts the screen the editor was opened from. The database is opened
 * once for each dialog and closed by the dismiss listener, so every way out of the dialog closes
 * it again.
 */
package app.chapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.util.Date;

import app.reader.BibleDatabase;
import audio.bible.free.R;
import audio.bible.free.activities.ChapterActivity;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.activities.NotesActivity;
import audio.bible.free.lesserampru.MordecaShould;

/**
 * The editor of a verse's own note. After a save or a delete the screen it came from (source 0 the
 * reader, 1 favourites, 2 notes, 3 highlights) comes back to the front with "From" 1 (saved) or 2
 * (deleted).
 */
public enum NotesManager {

    INSTANCE;

    /**
     * Indexed by the source number, so any source outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException at save time.
     */
    private static final Class<?>[] SOURCES = {ChapterActivity.class, FavoritesActivity.class,
            NotesActivity.class, MordecaShould.class};

    private AlertDialog dialog;

    public void openNote(Context context, int verseId, int source) {
        BibleDatabase db = BibleDatabase.getInstance(context);
        // Balanced by the close in the dismiss listener; the button handlers run before the dialog
        // dismisses, so the connection is still open when save writes.
        db.open();
        String note = db.getUserNote(verseId);
        EditText editor = new EditText(context);
        editor.setText(note);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setTitle(R.string.menu_note)
                .setView(editor)
                .setPositiveButton(R.string.note_save, (d, which) ->
                        save(context, db, verseId, editor.getText().toString(), source))
                .setNegativeButton(R.string.never_permissions_cancel, null)
                .setOnDismissListener(d -> db.close(NotesManager.class.getSimpleName()));
        // Delete is offered only when the verse already has a note; it saves an empty string,
        // which saveNote turns into clearing both the note and its date.
        if (note != null) {
            builder.setNeutralButton(R.string.note_delete, (d, which) -> save(context, db, verseId, "", source));
        }
        dialog = builder.show();
    }

    private void save(Context context, BibleDatabase db, int verseId, String note, int source) {
        // A note made only of spaces also counts as a delete, so pressing Save on blank text sends
        // From 2.
        boolean delete = note.trim().isEmpty();
        db.saveNote(verseId, note, DateFormat.getDateInstance().format(new Date()));
        Intent intent = new Intent(context, SOURCES[source]);
        // The reader and the notes list take the intent in onNewIntent; the other two lists are made anew.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | (source % 2 == 0 ? Intent.FLAG_ACTIVITY_SINGLE_TOP : 0));
        // A context that is not an activity cannot start an activity in its own task, so a new
        // task is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("From", delete ? 2 : 1);
        context.startActivity(intent);
    }

    /**
     * Dismissing a dialog that is still showing also runs its dismiss listener, which closes the
     * database.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
