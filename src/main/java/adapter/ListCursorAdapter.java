/*
 * Provides the home screen's book list with a cursor adapter that adds nothing to
 * SimpleCursorAdapter's column-to-view binding; ChangeListener declares no methods.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** The home screen's book cells. */
public class ListCursorAdapter extends SimpleCursorAdapter {

    /** Told when the adapter's data changes. */
    public interface ChangeListener {
    }

    public ListCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
