/*
 * Shows a popup grid of one book's chapters, read from the Bible database, with the chapter last
 * picked for that book highlighted and scrolled into view. Picking a cell stores that chapter
 * under "last" plus the book name in preferences named after this class, starts ChapterActivity
 * with the book, chapter, chapter count and book name, and then calls close(). The single enum
 * instance keeps the current dialog and cursor in fields, so close(), the dismiss listener and the
 * exit icon all act on whichever popup was built last.
 */
package app.chapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import adapters.ChapterCursorAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.reader.BibleDatabase;
import audio.bible.free.R;
import audio.bible.free.activities.ChapterActivity;
import audio.bible.free.swiftlegions.AppHelper;

public enum ChapterPicker {
    INSTANCE;

    /**
     * The popup built by the latest showChapters call, set back to null by close() so a later tap
     * on the exit icon does nothing.
     */
    private Dialog dialog;
    /**
     * Chapter rows for the book last shown; each showChapters call replaces it, and it is closed
     * both by close() and on any dismissal of the dialog.
     */
    private Cursor cursor;


    /**
     * Closes the cursor first and then tears down the dialog; a chapter click calls this right
     * after starting ChapterActivity.
     */
    public void close() {

        if (cursor != null) {
            cursor.close();
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }


    public void showChapters(final Context context, final int book, final int chapQuant, final String bookName) {

        AppHelper appHelper = AppHelper.INSTANCE;

        // Throws ClassCastException unless the context is an AppCompatActivity; it is needed for the
        // isFinishing check before show.
        final Activity activity = (AppCompatActivity) context;

        // Get BibleDatabase.
        BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
        // The database stays open only while the cursor is built and is closed again further down,
        // after the cursor has been handed to the adapter.
        bibleDatabase.open();
        cursor = bibleDatabase.getChapters(book);

        final SharedPreferences preferences =
                appHelper.getPreferences(context, ChapterPicker.class.getSimpleName());

        // Null until a chapter has been picked for this book; otherwise it holds the chapter
        // number as text, for example "3".
        final String lastChapter = preferences.getString("last" + bookName, null);

        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.receive_people, null);

        // The minimum height in pixels is 4000 divided by the scaled density, so at a density of
        // 2.0 it is 2000 px.
        dialogView.setMinimumHeight(
                (int) (4000 / context.getResources().getDisplayMetrics().scaledDensity));

        dialog.setContentView(dialogView);

        final TextView textBookName = dialogView.findViewById(R.id.nahbyUndone);
        textBookName.setText(bookName);

        // The dialog is cancelable, so a back press also ends up here and releases the cursor.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        });

        // Binds the "capitulo" column to the text view inside each grid cell.
        String[] fieldsFrom = {"capitulo"};
        int[] fieldsTo = {R.id.zrctbwInclin};

        final GridView grid = dialogView.findViewById(R.id.qaltogetAskelon);
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // The adapter starts with no cursor; the real one is swapped in only after the click
        // listener has been set.
        SimpleCursorAdapter chapters = new ChapterCursorAdapter(context, R.layout.engrav_enquir, null, fieldsFrom, fieldsTo, 0) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View rowView = super.getView(position, convertView, parent);
                ChapterCursorAdapter.ViewHolder holder = (ChapterCursorAdapter.ViewHolder) rowView.getTag();
                TextView text = holder.text;
                // Matches the cell's shown text against the stored chapter; both branches set the
                // background and color because recycled cells would otherwise keep an earlier
                // highlight.
                if (text.getText().toString().equals(lastChapter)) {
                    text.setBackground(ContextCompat.getDrawable(context, R.drawable.shame_child));
                    text.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    text.setBackground(ContextCompat.getDrawable(context, R.drawable.bands_groun));
                    text.setTextColor(context.getResources().getColor(R.color.vsatisfJewry));
                }
                return rowView;
            }
        };

        grid.setAdapter(chapters);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                ChapterCursorAdapter.ViewHolder holder = (ChapterCursorAdapter.ViewHolder) view.getTag();
                TextView text = holder.text;
                // The chapter comes from the cell's text rather than its position, and
                // Integer.valueOf throws NumberFormatException if that text is not numeric.
                Integer selectedItem = Integer.valueOf(text.getText().toString());

                view.setSelected(true);

                SharedPreferences.Editor editor = preferences.edit();
                // Saving the pick here makes the next popup for this book highlight it and scroll
                // to it.
                editor.putString("last" + bookName, String.valueOf(selectedItem));
                editor.apply();

                Intent intent = new Intent(context, ChapterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", book);
                intent.putExtra("Chap", selectedItem);
                intent.putExtra("ChapQuant", chapQuant);
                intent.putExtra("BookName", bookName);

                context.startActivity(intent);

                close();
            }
        });

        chapters.swapCursor(cursor);

        // The close call is keyed on the simple class name of the caller's context.
        bibleDatabase.close(context.getClass().getSimpleName());

        if (lastChapter != null) {
            // Posted so the selection runs after the grid has laid out the swapped-in rows. Chapter
            // n sits at position n - 1.
            grid.post(new Runnable() {
                @Override
                public void run() {
                    grid.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }

        ImageView imgExitPrevious = dialogView.findViewById(R.id.cruz_de_salir);

        imgExitPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Keeps the dialog from being shown for an activity that is already finishing; in that
        // case it is built but never displayed.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
