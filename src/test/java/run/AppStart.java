/*
 * Boots the whole app once and reports what it shows, so the console output, not assertions, is
 * the result. The local AppServer is started before the launcher because the app's registrations
 * with it are counted at the end. Main-looper time is advanced in virtual steps while real sleeps
 * give background threads room to post back.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import server.AppServer;

/**
 * Starts the app as its users do, with Robolectric as the host: the app server stand-in, then the
 * launcher activity, the main looper run through the splash, and the screen it reaches opened as
 * the system would. Prints that screen and its visible texts. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(8080, new File("stubs/server")).start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = open(launch);
        System.out.println("Launcher: " + splash.getClass().getSimpleName());
        // At most 100 rounds of 100 ms of looper time plus 20 ms of real sleep, which is about 10
        // s virtual and 2 s real before giving up on the splash finishing.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One more real second and a full drain let work that the splash posted while finishing
        // run before its started activity is read.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // If the splash started nothing, this intent is null and open fails on getComponent.
        Activity screen = open(shadowOf(splash).getNextStartedActivity());
        System.out.println("Reached: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        System.out.println("Server registrations: " + server.registrations().size());
        System.out.println("Images saved: " + Arrays.toString(context.getFilesDir().list((dir, name) -> name.endsWith(".nomedia"))));
        server.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name its component, and a class that is not an Activity fails in
        // asSubclass with ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so texts under a GONE or INVISIBLE parent are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
