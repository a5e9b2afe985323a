/*
 * Builds a single-choice dialog whose checked item is the stored size index and saves the new
 * index as soon as an item is picked. The dialog it shows is held in the enum's one instance so
 * that close() can dismiss it later.
 */
package app.chapters;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import audio.bible.free.R;
import audio.bible.free.swiftlegions.AppHelper;

/**
 * The text-size dialog. The size n is stored as "fontSize" and the screens scale their text by
 * 1.n; the chapter it was opened from is opened again in the new size (from settings, source 7,
 * the size is only stored).
 */
public enum FontManager {

    INSTANCE;

    /**
     * The source number that means the dialog was opened from the settings screen.
     */
    private static final int SETTINGS = 7;
    private static final String[] SIZES = {"100%", "110%", "120%", "130%", "140%", "150%", "160%", "170%", "180%", "190%"};

    private AlertDialog dialog;

    public void showFontSettings(Context context, int verse, int bookId, int chapter, int chapterCount,
                                 String bookName, int source) {
        // Index 0, the first entry, is used until a size has been stored; what is saved is the
        // index, not the percent text.
        int current = AppHelper.INSTANCE.getPreferences(context, "").getInt("fontSize", 0);
        dialog = new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setTitle(R.string.menu_text_size)
                .setSingleChoiceItems(SIZES, current, (d, size) -> {
                    AppHelper.INSTANCE.getPreferences(context, "").edit().putInt("fontSize", size).apply();
                    d.dismiss();
                    // From any other source the current activity is finished and the reader is
                    // started again with the same book, chapter and verse, and the source is
                    // passed on as its Daily extra.
                    if (source != SETTINGS) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        AppHelper.INSTANCE.openChapter(context, bookName, chapter, bookId, verse, chapterCount, source);
                    }
                })
                .show();
    }

    /**
     * Meant to be called when the host screen goes away; a second call does nothing because the
     * field is cleared.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
