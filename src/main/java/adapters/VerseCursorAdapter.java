/*
 * Binds the rows of the saved-verse lists (verse text, number, chapter and book) from a cursor and
 * gathers each row's views once, when the row is inflated; the list number given to the
 * constructor decides which view is used for the note.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import audio.bible.free.R;

/**
 * Rows of the favourites (list 0), highlights (1) and notes (2) lists; each row's tag is its
 * VerseViewHolder. In the notes list the user's note is shown in its own row view.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * Which list this adapter serves; only the value 2 changes anything, and only in newView.
     */
    private final int list;

    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int list) {
        super(context, layout, cursor, from, to, flags);
        this.list = list;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.verseText = view.findViewById(R.id.itahtimhMelchiz);
        holder.verseNumber = view.findViewById(R.id.ver_num);
        holder.chapterNumber = view.findViewById(R.id.ver_chap);
        holder.bookName = view.findViewById(R.id.verse_book);
        holder.comment = view.findViewById(R.id.verse_comment);
        // In list 2 the footnote field points at the R.id.cwalkingWithin view instead of
        // R.id.verse_note, so the binding code can write the note through holder.footnote the same
        // way in every list.
        holder.footnote = view.findViewById(list == 2 ? R.id.cwalkingWithin : R.id.verse_note);
        holder.menuButton = view.findViewById(R.id.verse_menu);
        holder.shareButton = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }

    public static class VerseViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapterNumber;
        public TextView bookName;
        public TextView comment;
        public TextView footnote;
        public ImageView menuButton;
        public ImageView shareButton;
    }
}
