/*
 * Exercises the app's background entry points under Robolectric: the daily verse alarm, the boot
 * receiver, the toolbar service, the phone-call receiver and push messages. Each test fires a
 * broadcast or calls a service callback, then idles the main looper so the posted work finishes.
 * It then reads what the shadows recorded: posted notifications, started activities and services,
 * and scheduled alarms. The tests share the "BiblePreferences" file and the default preferences,
 * so each test writes the flags it depends on before it acts.
 */
package audio.bible.free.instrroast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.reader.BibleDatabase;
import audio.bible.free.R;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.kbazlodgin.PrinciAdult;
import audio.bible.free.lesserampru.JerusBondag;
import audio.bible.free.lesserampru.ShallProph;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.swiftlegions.ThrougFaces;
import audio.bible.free.swiftlegions.TurneAntoth;
import audio.bible.free.swiftlegions.XynqrMagistr;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The application context the code under test also sees; broadcasts are sent through it and
     * system services are fetched from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's private preferences file; flags such as "smurmurDwellin" are written here to put
     * the code into a given state.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    /**
     * Read through its shadow by notification id, to find what a receiver posted.
     */
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void theDailyAlarmPostsTheDaysVerseThatOpensTheVerseImage() {
        // Schedules the alarm with frequency "day" at "8:0". The test does not wait for that time;
        // it fires the alarm's pending intent by hand below.
        AppHelper.INSTANCE.scheduleAlarm(1, "8:0", context, "day", "instrroast.SyrianTrump", 1, "verTime");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Replays the alarm's saved intent as a broadcast, which is what the alarm manager would
        // deliver when the alarm triggers.
        context.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        // Receivers run on the main looper, so idling it lets the notification be built and posted
        // before the asserts.
        ShadowLooper.idleMainLooper();

        // 3010 is the id the daily notification is posted under; null here would mean the receiver
        // posted nothing.
        Notification daily = shadowOf(notifications).getNotification(3010);
        assertNotNull(daily);
        Intent image = shadowOf(daily.contentIntent).getSavedIntent();
        assertEquals(JerusBondag.class.getName(), image.getComponent().getClassName());
        assertEquals("daily", image.getStringExtra("from"));
        // Reads the same day's verse straight from the database, so the intent and the stored copy
        // can be compared with it; index 4 holds the verse text that travels as "v_text".
        BibleDatabase db = BibleDatabase.getInstance(context);
        db.open();
        ArrayList<String> verse = db.getDailyVerse();
        assertEquals(verse.get(4), image.getStringExtra("v_text"));

        // The stored copy uses another order: database index 4 goes to 1, 1 to 2, 3 to 3, and 0 to
        // 4. Index 7 holds the background number as a string, so imgBg 2 is stored as "2".
        ArrayList<String> stored = AppHelper.INSTANCE.getDailyVerse(context);
        assertEquals(verse.get(4), stored.get(1));
        assertEquals(verse.get(1), stored.get(2));
        assertEquals(verse.get(3), stored.get(3));
        assertEquals(verse.get(0), stored.get(4));
        assertEquals(String.valueOf(image.getIntExtra("imgBg", 0)), stored.get(7));

        // Inflates the expanded layout outside any notification shade so its settings button can
        // be clicked; the click's intent is recorded as a started activity.
        daily.bigContentView.apply(context, null).findViewById(R.id.daily_settings).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, settings.getIntExtra("Daily", 0));
        // TurneAntoth receives the intent with Daily=1, starts ThrougFaces and finishes itself, so
        // it acts only as a pass-through.
        TurneAntoth forward = Robolectric.buildActivity(TurneAntoth.class, settings).setup().get();
        assertEquals(ThrougFaces.class.getName(), shadowOf(forward).getNextStartedActivity().getComponent().getClassName());
        assertTrue(forward.isFinishing());
    }

    @Test
    public void bootReschedulesTheAlarmAndStartsTheToolbarWhenItIsOn() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        // The boot receiver reads time, frequency and the toolbar switch from the default
        // preferences. "week" must become a repeating interval of INTERVAL_DAY * 7, which is
        // 604,800,000 ms.
        defaults.edit().putString("verTime", "6:30").putString("verFreq", "week").putBoolean("pref_toolbar", true).apply();
        // setPackage makes the broadcast explicit, which limits delivery to this app's receivers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        assertTrue(startedServices().contains(XynqrMagistr.class.getName()));
    }

    /**
     * Drains the queue of started-service intents, and each getNextStartedService call removes
     * one, so a second call returns an empty list. An intent without a component is recorded by
     * toString so it still appears.
     */
    private static java.util.List<String> startedServices() {
        java.util.List<String> names = new ArrayList<>();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            names.add(started.getComponent() == null ? started.toString() : started.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void theToolbarButtonsOpenTheSplashUntilTheAppIsReadyThenTheirScreens() {
        XynqrMagistr toolbar = Robolectric.buildService(XynqrMagistr.class).create().get();
        // Creating the service must put it in the foreground with a notification.
        assertNotNull(shadowOf(toolbar).getLastForegroundNotification());
        // A toolbar button sends "Favorites". While "smurmurDwellin" is unset, the button opens
        // the splash ShallProph and carries the button's action in "Action" rather than opening
        // the screen itself.
        context.sendBroadcast(new Intent("Favorites").setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShallProph.class.getName(), splash.getComponent().getClassName());
        assertEquals("Favorites", splash.getStringExtra("Action"));

        // Once "smurmurDwellin" is true, the same button opens FavoritesActivity directly.
        prefs.edit().putBoolean("smurmurDwellin", true).apply();
        context.sendBroadcast(new Intent("Favorites").setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(FavoritesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The toolbar switch is left on so the asserts show that removing the task alone turns
        // both the toolbar flag and the running check false.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", true).apply();
        toolbar.onTaskRemoved(null);
        assertFalse(AppHelper.INSTANCE.isToolbarActive(context));
        assertFalse(AppHelper.INSTANCE.isServiceRunning(context));
    }

    @Test
    public void aToolbarStoppedAndStartedAgainOpensOneScreenForATap() {
        prefs.edit().putBoolean("smurmurDwellin", true).apply();
        // Destroys the service and creates it again. If the destroy left the first receiver
        // registered, one tap would start two activities. The second getNextStartedActivity
        // returning null proves only one started.
        Robolectric.buildService(XynqrMagistr.class).create().destroy();
        Robolectric.buildService(XynqrMagistr.class).create();
        context.sendBroadcast(new Intent("Favorites").setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(FavoritesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Simulates a whole call as ringing, then off-hook, then idle. The looper is idled after each
     * state so the receiver handles them in that order. Returns the activity started at the end,
     * or null if none.
     */
    private Intent call() {
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state).setPackage(context.getPackageName()));
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theEndOfACallOpensAVerseImageWhileTheCallerSettingIsOn() {
        Intent verse = call();
        assertEquals(JerusBondag.class.getName(), verse.getComponent().getClassName());
        assertEquals("call", verse.getStringExtra("from"));
        JerusBondag screen = Robolectric.buildActivity(JerusBondag.class, verse).setup().get();
        ShadowLooper.idleMainLooper();
        // The caption reads as book, chapter and verse, such as "John 3:16".
        assertTrue(((TextView) screen.findViewById(R.id.yrepaireTabern)).getText().toString().matches("\\w+ \\d+:\\d+"));
        screen.onBackPressed();

        // With "pref_caller" off, the same call sequence starts nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_caller", false).apply();
        assertNull(call());
    }

    /**
     * Builds a message with Title, Description, Link, Extra and BigImg and hands it straight to
     * onMessageReceived, with no cloud delivery. The Title picks how it is handled.
     */
    private void push(String type, String link, String extra) {
        PrinciAdult service = Robolectric.buildService(PrinciAdult.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("Title", type).addData("Description", "A new verse")
                .addData("Link", link).addData("Extra", extra).addData("BigImg", "").build());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushMessagesOpenLinksRescheduleOrPostANotification() {
        // An ordinary title posts notification 895531, whose tap leads to the splash.
        push("Good news", "", "");
        Notification news = shadowOf(notifications).getNotification(895531);
        assertEquals(ShallProph.class.getName(), shadowOf(news.contentIntent).getSavedIntent().getComponent().getClassName());

        // The "URI" and "WEB" titles both start an activity whose data is the message's Link.
        push("URI", "https://example.org/verse", "");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.org/verse", link.getDataString());

        push("WEB", "https://example.org/page", "");
        assertEquals("https://example.org/page", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // "ALA" schedules an alarm instead of posting a notification.
        push("ALA", "", "");
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
