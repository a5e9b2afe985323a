package app.chapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import audio.bible.free.R;
import audio.bible.free.activities.ChapterActivity;
import audio.bible.free.swiftlegions.AppHelper;

/**
 * The text-size dialog. The size n is stored as "fontSize" and the screens scale their text by
 * 1.n; the chapter it was opened from is opened again in the new size (from settings, source 7,
 * the size is only stored).
 */
public enum FontManager {

    INSTANCE;

    private static final int SETTINGS = 7;
    private static final String[] SIZES = {"100%", "110%", "120%", "130%", "140%", "150%", "160%", "170%", "180%", "190%"};

    private AlertDialog dialog;

    public void showFontSettings(Context context, int verse, int bookId, int chapter, int chapterCount,
                                 String bookName, int source) {
        int current = AppHelper.INSTANCE.getPreferences(context, "").getInt("fontSize", 0);
        dialog = new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setTitle(R.string.menu_text_size)
                .setSingleChoiceItems(SIZES, current, (d, size) -> {
                    AppHelper.INSTANCE.getPreferences(context, "").edit().putInt("fontSize", size).apply();
                    d.dismiss();
                    if (source != SETTINGS) {
                        Intent intent = new Intent(context, ChapterActivity.class);
                        intent.putExtra("Book", bookId);
                        intent.putExtra("Chap", chapter);
                        intent.putExtra("Ver", verse);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        intent.putExtra("Daily", source);
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
