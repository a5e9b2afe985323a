/*
 * Drives the ThrougFaces settings activity under Robolectric: each test builds it, drains the main
 * looper, takes the SettingsFragment from R.id.container and changes one preference. The effect is
 * checked on Robolectric's shadows (started or stopped services, scheduled alarms, dialogs, toasts
 * and started activities) and in two stores. App state goes to the BiblePreferences file, and the
 * daily-verse and voice settings go to the default preferences. One test forces
 * Build.VERSION.SDK_INT and restores it in a finally block so that later tests see the host level.
 */
package audio.bible.free.swiftlegions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import app.onboarding.permissions.SettingsFragment;
import audio.bible.free.R;
import audio.bible.free.instrroast.SyrianTrump;
import audio.bible.free.lesserampru.GathereNeighb;

@RunWith(RobolectricTestRunner.class)
public class ThrougFacesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Setup runs create, start and resume; the looper is then drained so that work posted during
     * start-up has run before the fragment is looked up.
     */
    private SettingsFragment open() {
        ThrougFaces screen = Robolectric.buildActivity(ThrougFaces.class).setup().get();
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void theToolbarToggleStartsAndStopsTheToolbarService() {
        SettingsFragment settings = open();
        SwitchPreference toolbar = settings.findPreference("pref_toolbar");
        assertTrue(toolbar.isVisible());
        // Checking starts XynqrMagistr and stores mode 1, and unchecking stops it and stores 2, so
        // the 0 fallback read here means the mode was never written.
        toolbar.setChecked(true);
        assertEquals(XynqrMagistr.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, prefs.getInt("toolbar_mode", 0));
        toolbar.setChecked(false);
        assertEquals(XynqrMagistr.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, prefs.getInt("toolbar_mode", 0));
    }

    @Test
    public void aPermissionToggleAsksForItsPermissionOrSaysItIsOff() {
        // Built inline, not through open(), because the permission request is recorded on the
        // activity's shadow.
        ThrougFaces screen = Robolectric.buildActivity(ThrougFaces.class).setup().get();
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
        SwitchPreference location = settings.findPreference("pref_perm_location");
        // Switching off shows the perm_disabled_message toast; switching on requests coarse
        // location once the looper has run.
        location.setChecked(false);
        assertEquals(context.getString(R.string.perm_disabled_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        location.setChecked(true);
        ShadowLooper.idleMainLooper();
        assertEquals(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theSpeechListsFillFromTheEngine() {
        // The shadow engine gets English availability and one US voice before the screen opens,
        // and onInit(SUCCESS) is called by hand so the lists are filled from them.
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.ENGLISH);
        org.robolectric.shadows.ShadowTextToSpeech.addVoice(new android.speech.tts.Voice("en-us-x-sfg-local",
                java.util.Locale.US, 400, 200, false, new java.util.HashSet<>()));
        SettingsFragment settings = open();
        settings.onInit(android.speech.tts.TextToSpeech.SUCCESS);
        ListPreference languages = settings.findPreference("pref_audio_lang");
        assertTrue(java.util.Arrays.asList(languages.getEntryValues()).contains("en_US"));
        ListPreference voices = settings.findPreference("pref_audio_voices");
        assertEquals("en_US (Sfg local)", voices.getEntries()[0].toString());
        // Each voice value joins the Voice fields with semicolons: name, locale en_US, quality
        // 400, latency 200, network false, then further fields the test does not pin.
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-us-x-sfg-local;en_US;400;200;false;"));
    }

    @Test
    public void aScreenPausedAndResumedHasALiveSpeechEngine() {
        // Passes whether the engine outlives pause or resume makes a new one, since only the last
        // created instance is checked.
        Robolectric.buildActivity(ThrougFaces.class).setup().pause().resume();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void nightModeFlipsAndIsStored() {
        SwitchPreference night = open().findPreference("pref_night_mode");
        // This stored 2 is the same value that TurneAntoth reads as night mode in the last test.
        night.setChecked(true);
        assertEquals(2, prefs.getInt("modType", 0));
        night.setChecked(false);
        assertEquals(1, prefs.getInt("modType", 0));
    }

    @Test
    public void aVoiceIsStoredAfterTheScreenIsMadeAnew() {
        // The night-mode switch makes the screen anew; here the host does it, since AppCompat would also
        // remake every earlier test's screen.
        org.robolectric.android.controller.ActivityController<ThrougFaces> controller = Robolectric.buildActivity(ThrougFaces.class).setup();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        ((ListPreference) settings.findPreference("pref_audio_voices")).setValue("en-us-x-sfg-local;en_US");
        assertEquals("en-us-x-sfg-local;en_US", defaults.getString("pref_audio_voices", null));
    }

    @Test
    public void theDailyVerseFrequencySetsOrCancelsTheAlarm() {
        ListPreference daily = open().findPreference("pref_daily_verses");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Value 1 schedules a weekly repeat of 7 × INTERVAL_DAY to SyrianTrump with action "1",
        // and stores "week" and the default time "8:0" with unpadded minutes.
        daily.setValue("1");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SyrianTrump.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("1", broadcast.getAction());
        assertEquals("week", defaults.getString("verFreq", null));
        assertEquals("8:0", defaults.getString("verTime", null));

        daily.setValue("0");
        // getNextScheduledAlarm takes each alarm off the shadow's list, so value 0 shows a fresh
        // daily alarm and the null after value 2 means that 2 set no new one.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
        daily.setValue("2");
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals("never", defaults.getString("verFreq", null));
    }

    @Test
    public void theTimeDialogStoresTheTimeItSchedulesAt() {
        SettingsFragment settings = open();
        ((ListPreference) settings.findPreference("pref_daily_verses")).setValue("0");
        // The dialog's callback is called directly with hour 7 and minute 5; the daily frequency
        // chosen just before is kept.
        settings.onTimeSet(null, 7, 5);
        assertEquals("7:5", defaults.getString("verTime", null));
        assertEquals("day", defaults.getString("verFreq", null));

        // API 21 to 23 pick the time with spinners and AM/PM; 12 PM is noon.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            settings.findPreference("btnDateFilter").performClick();
        } finally {
            // Restored in finally so that a failing click cannot leave the forced level for later
            // tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Dialog spinners = ShadowDialog.getLatestDialog();
        ((Spinner) spinners.findViewById(R.id.spinner_hours)).setSelection(12);
        ((Spinner) spinners.findViewById(R.id.spinner_minutes)).setSelection(0);
        ((Spinner) spinners.findViewById(R.id.spinner_period)).setSelection(1);
        // The spinner choices come out zero-padded as "12:00", unlike the "7:5" that onTimeSet
        // writes.
        spinners.findViewById(R.id.btn_set).performClick();
        assertEquals("12:00", defaults.getString("verTime", null));
    }

    @Test
    public void textSizeIsChosenInItsDialogAndSubscribeOpensThePurchase() {
        SettingsFragment settings = open();
        Preference textSize = settings.findPreference("pref_text_size");
        // The click listener is called directly; item 3 is stored as fontSize 3, so the list
        // position itself is what gets saved.
        textSize.getOnPreferenceClickListener().onPreferenceClick(textSize);
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sizes.getListView()).performItemClick(3);
        assertEquals(3, prefs.getInt("fontSize", 0));

        Preference subscribe = settings.findPreference("pref_subscribe");
        subscribe.getOnPreferenceClickListener().onPreferenceClick(subscribe);
        assertEquals(GathereNeighb.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationsSettingsEntryAppliesNightModeAndOpensSettings() {
        // Stored before create because TurneAntoth applies it while being created: modType 2
        // becomes default night mode 2, which is AppCompat's MODE_NIGHT_YES.
        prefs.edit().putInt("modType", 2).apply();
        TurneAntoth entry = Robolectric.buildActivity(TurneAntoth.class).create().get();
        assertEquals(2, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
        assertEquals(ThrougFaces.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
