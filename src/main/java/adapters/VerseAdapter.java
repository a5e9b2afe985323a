/*
 * Binds a chapter's verse rows from a cursor and, the first time each row is inflated, finds its
 * text, number, heading, commentary, note, menu and share views so the binding code never searches
 * the row again.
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

/** The reader's verse rows; each row's tag is its ViewHolder. */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // findViewById returns null for an id the row layout does not contain, so a layout without
        // one of these views leaves that holder field null and the binding code must check for it.
        ViewHolder holder = new ViewHolder();
        holder.text = view.findViewById(R.id.itahtimhMelchiz);
        holder.number = view.findViewById(R.id.jfishhoProfi);
        holder.heading = view.findViewById(R.id.verse_heading);
        holder.comment = view.findViewById(R.id.verse_comment);
        holder.note = view.findViewById(R.id.verse_note);
        holder.menuButton = view.findViewById(R.id.verse_menu);
        holder.shareButton = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }

    /**
     * The fields are public and filled only in newView; this adapter never reads them itself.
     */
    public static class ViewHolder {
        public TextView text;
        public TextView number;
        public TextView heading;
        public TextView comment;
        public TextView note;
        public ImageView menuButton;
        public ImageView shareButton;
    }
}
