/*
 * Binds a book's chapter rows from a cursor through SimpleCursorAdapter's column mapping, and
 * looks up each row's chapter TextView once, when the row is inflated, so later binding can reuse
 * it.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import audio.bible.free.R;

/** The chapter cells of a book; each row's tag is its ViewHolder. */
public class ChapterCursorAdapter extends SimpleCursorAdapter {

    public ChapterCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // newView runs only when a row is inflated, not when a recycled row is rebound, so each
        // row view gets exactly one holder and binding code reads the TextView from it instead of
        // searching the view tree again.
        ViewHolder holder = new ViewHolder();
        holder.text = view.findViewById(R.id.zrctbwInclin);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public TextView text;
    }
}
