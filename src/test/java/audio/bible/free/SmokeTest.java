package audio.bible.free;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import audio.bible.free.activities.ChapterActivity;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.activities.NotesActivity;
import audio.bible.free.lesserampru.*;
import audio.bible.free.swiftlegions.ThrougFaces;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    private void run(Class<? extends Activity> c, Intent i) {
        try {
            Robolectric.buildActivity(c, i).setup();
            ShadowLooper.idleMainLooper();
            System.out.println("SMOKE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
            Throwable x = t; while (x.getCause() != null) x = x.getCause();
            for (StackTraceElement e : x.getStackTrace()) if (e.getClassName().startsWith("audio") || e.getClassName().startsWith("app") || e.getClassName().startsWith("adapter")) { System.out.println("   at " + e); }
            System.out.println("   root " + x);
        }
    }
    @Test public void home() { run(YamweCountr.class, null); }
    @Test public void splash() { run(ShallProph.class, null); }
    @Test public void chapters() { run(FornicTurned.class, new Intent().putExtra("Book", 1).putExtra("BookName", "Genesis")); }
    @Test public void reader() { run(ChapterActivity.class, new Intent().putExtra("Book", 1).putExtra("Chap", 1).putExtra("Ver", 3).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis")); }
    @Test public void favs() { run(FavoritesActivity.class, null); }
    @Test public void notes() { run(NotesActivity.class, null); }
    @Test public void high() { run(MordecaShould.class, null); }
    @Test public void image() { run(JerusBondag.class, null); }
    @Test public void settings() { run(ThrougFaces.class, null); }
    @Test public void intro() { run(EphratPoverty.class, new Intent().putExtra("Perm_Location", false)); }
    @Test public void purchase() { run(GathereNeighb.class, null); }
}
