/*
 * Handles taps on links inside a TextView. When a finger lifts, it maps the touch point to a
 * character offset and reads the first URLSpan there; if its URL starts with "B", it parses the
 * book, chapter and first verse, saves the chapter as last seen for that book along with the book
 * index, and opens ChapterActivity at that verse. All other touches go to a gesture detector whose
 * listener consumes flings and does nothing on long press. getInstance creates one shared instance
 * on its first call.
 */
package app.reader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.activities.ChapterActivity;
import audio.bible.free.swiftlegions.AppHelper;

public class ChapterLinkMovement extends LinkMovementMethod {

    private static ChapterLinkMovement instance;

    /**
     * onFling returns true, so a fling makes onTouchEvent report the touch as handled.
     */
    final GestureDetector gestureDetector = new GestureDetector(

            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public void onLongPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2,
                                       float velocityX, float velocityY) {
                    return true;
                }
            });


    public static ChapterLinkMovement getInstance() {
        if (instance == null) {
            instance = new ChapterLinkMovement();
        }
        return instance;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        // Only lift events are checked for links; every other action goes straight to the gesture
        // detector.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll. For example, a tap at y=150 with 20 px top padding and 300 px of scroll
            // gives y=430.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Finds the spans covering that character; only the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String str = link[0].getURL();

                if (str.startsWith("B")) {

                    Context context = KirjatSpirit.getAppContext();

                    AppHelper appHelper = AppHelper.INSTANCE;

                    SharedPreferences sharedPrefs = appHelper.getPreferences(context, "NeithBabylo");

                    BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
                    bibleDatabase.open();

                    // Link format: "<prefix>:<book> <chapter>:<verse>[-<verse>]"
                    String[] links = str.split(" ");

                    String[] capBook = links[0].split(":");
                    String[] capOne = links[1].split(":");

                    int chapter = Integer.parseInt(capOne[0]);
                    int startVersicle = Integer.parseInt(capOne[1].split("-")[0]);
                    int book = Integer.parseInt(capBook[1]);

                    // The name is looked up with the number taken from the link, before book is
                    // replaced by the database index.
                    String lastBookName = appHelper.convertText(
                            bibleDatabase.getBookName(book), KirjatSpirit.textVariant
                    );

                    // From here on book holds the database index, which is what the chapter count,
                    // the stored "lastBook" and the intent all use.
                    book = bibleDatabase.getBookIndex(book);
                    int chapQuant = bibleDatabase.getChapterCount(book);

                    SharedPreferences.Editor editor = sharedPrefs.edit();

                    // Same "last" plus book-name key scheme as ChapterPicker, so the last-seen
                    // chapter is keyed by the converted book name.
                    String lastSeenChapter = "last" + lastBookName;

                    editor.putString(lastSeenChapter, String.valueOf(chapter));
                    editor.putInt("lastBook", book);
                    editor.apply();

                    Intent intent = new Intent(context, ChapterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", chapter);
                    intent.putExtra("Ver", startVersicle);
                    intent.putExtra("ChapQuant", chapQuant);
                    intent.putExtra("BookName", lastBookName);

                    context.startActivity(intent);

                    bibleDatabase.close(context.getClass().getSimpleName());

                    // Returning true consumes the lift, so no other handling of this tap runs.
                    return true;
                }
            }
        }
        // Touches that are not on a "B" link never reach the superclass; the detector's result is
        // returned instead.
        return gestureDetector.onTouchEvent(event);
    }
}
