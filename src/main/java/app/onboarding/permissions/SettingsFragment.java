/*
 * Builds and runs the app's settings screen from a preference XML resource, and hides entries
 * based on API level, stored flags and whether any autostart intent resolves. Changes to the
 * default shared preferences arrive in onSharedPreferenceChanged. From there it requests
 * permissions, starts or stops the toolbar service, flips night mode, reschedules the verse alarm
 * and refreshes the voice list. A TextToSpeech engine, created in onCreatePreferences and again in
 * onResume when missing, calls onInit to fill the language and voice lists; onPause shuts it down.
 * Permission results come back through EasyPermissions keyed by request codes 25 and 35, and
 * overlay results through onActivityResult.
 */
package app.onboarding.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.YamweCountr;
import audio.bible.free.R;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.swiftlegions.XynqrMagistr;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.lesserampru.MordecaShould;
import audio.bible.free.activities.NotesActivity;
import audio.bible.free.lesserampru.GathereNeighb;
import app.chapters.FontManager;
import pub.devrel.easypermissions.EasyPermissions;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * The fragment passes itself as the callback for all four interfaces: to the shared preferences,
 * the time picker, the TextToSpeech engine and EasyPermissions.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    /**
     * Both helpers are the shared INSTANCE objects, assigned in the constructor so they are usable
     * before onAttach runs.
     */
    private final AppHelper appPrefs;
    private final Analytics analytics;
    /**
     * Set in onAttach. onDetach clears context after unregistering the listener, so any callback
     * after detach would see a null context.
     */
    private Activity activity;
    private Context context;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;
    private SwitchPreference locationPref;
    private SharedPreferences defaultPrefs;
    /**
     * Read from "modType" in the class-named store. 2 checks the night toggle, and the
     * pref_night_mode handler flips it between 1 and 2, writing it back and passing it to
     * AppCompatDelegate.setDefaultNightMode.
     */
    private int nightModeType;
    /**
     * Created in onCreatePreferences, and in onResume when null. onPause shuts it down and sets it
     * to null, so the methods that read it must handle null.
     */
    private TextToSpeech tts;
    /**
     * Set only by the text size click and never reset, so once set, every later onStop and
     * onDestroy calls FontManager.close.
     */
    private boolean textSizeChanged;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    /**
     * Both dialogs are kept in fields so onDestroy can dismiss them if they are still showing.
     */
    private Dialog timeDialog;
    private TimePickerDialog timePickerDialog;
    private ListPreference dailyVersesPref;
    /**
     * Last value read from the "verTime" key, expected as "hour:minute" and split on the colon
     * before use.
     */
    private String verseTime;
    /**
     * Becomes true once any intent in appPrefs.autostartIntents resolves to an activity; it drives
     * the visibility of the autostart toggle.
     */
    private boolean autostartAvailable = false;

    public SettingsFragment() {
        appPrefs = AppHelper.INSTANCE;
        analytics = Analytics.INSTANCE;
    }

    /**
     * True only on API 21 and 22; together with the API 23 check it selects the spinner dialog for
     * the verse time.
     */
    private static boolean isLollipop() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Both bounds are inclusive. For example, (21, 22) gives true on 22 and false on 23.
     */
    private static boolean isSdkInRange(final int minApiInclusive,
                                        final int maxApiInclusive) {
        return Build.VERSION.SDK_INT >= minApiInclusive
                && Build.VERSION.SDK_INT <= maxApiInclusive;
    }

    /**
     * Stores the context and the host activity; getActivity is already non-null at this point
     * because the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Below API 21 the pref_low layout is loaded. The else branch below casts its toggles to
        // CheckBoxPreference, so that layout must declare them as such or the casts throw.
        int res = R.xml.pref_low;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            res = R.xml.pref;
        }
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would never be invoked
        // for this fragment.
        setHasOptionsMenu(true);
        addPreferencesFromResource(res);

        // Falls back to the KirjatSpirit app context when onAttach has not set one, because almost
        // every line below needs a context.
        if (context == null) {
            context = KirjatSpirit.getAppContext();
        }
        if (getActivity() != null) {
            appPrefs.setupWindow(context, getActivity().getWindow());
        }

        // Flags in this store are kept apart from the default preferences. It is looked up by the
        // simple class name, and onSharedPreferenceChanged writes toolbar_mode, modType and
        // chinesePermission back to the same store.
        SharedPreferences app_preferences = appPrefs.getPreferences(context, getClass().getSimpleName());
        nightModeType = app_preferences.getInt("modType", 1);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        int int_type =  app_preferences.getInt("fontSize", 0);
        // The defaults are string resources parsed as int, so a non-numeric resource value would
        // throw NumberFormatException here.
        int call_perm = app_preferences.getInt("state", Integer.parseInt(context.getString(R.string.default_state_perm)));
        int location_perm = app_preferences.getInt("find", Integer.parseInt(context.getString(R.string.default_find_perm)));

        locationPref = (SwitchPreference) findPreference("pref_perm_location");
        statePref = (SwitchPreference) findPreference("pref_perm_state");
        overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
        SwitchPreference autoStartPref = (SwitchPreference) findPreference("pref_perm_autostart");
        dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");
        audioLangPref = (ListPreference) findPreference("pref_audio_lang");
        audioVoicesPref = (ListPreference) findPreference("pref_audio_voices");

        // Float.parseFloat accepts the trailing f. A stored fontSize of 0 gives "1.0f", or 1.0,
        // and 3 gives "1.3f", or 1.3, which is then passed as the font scale.
        String typeState = "1." + int_type + "f";
        appPrefs.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(typeState));

        // The state toggle starts hidden in every case; only the pref_caller handler can make it
        // visible again.
        if (statePref != null) {
            statePref.setVisible(false);
        }

        // Both branches do the same work and differ only in the widget class they cast to, which
        // must match the XML loaded above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            SwitchPreference toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            SwitchPreference callerPref = (SwitchPreference) findPreference("pref_caller");
            SwitchPreference nightModePref = (SwitchPreference) findPreference("pref_night_mode");

            if (toolbarPref != null) {
                // A stored toolbar flag of 0 hides the toolbar toggle; its default comes from the
                // default_toolbar resource.
                int toolbarBold = app_preferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
                if (toolbarBold == 0) {
                    toolbarPref.setVisible(false);
                }
            }

            // A stored state flag of 0 hides the caller toggle together with the overlay toggle
            // that depends on it.
            if (call_perm == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            // Only the stored value 2 leads to setChecked(true) on the night mode toggle. 1 and any other
            // value leave it as loaded from the XML.
            if (nightModeType == 2) {
                if (nightModePref != null) {
                    nightModePref.setChecked(true);
                }
            }

        } else {

            CheckBoxPreference toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            CheckBoxPreference callerPref = (CheckBoxPreference) findPreference("pref_caller");
            CheckBoxPreference nightModePref = (CheckBoxPreference) findPreference("pref_night_mode");


            if (toolbarPref != null) {
                int toolbarBold = app_preferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
                if (toolbarBold == 0) {
                    toolbarPref.setVisible(false);
                }
            }

            if (call_perm == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            if (nightModeType == 2) {
                if (nightModePref != null) {
                    nightModePref.setChecked(true);
                }
            }
        }

        // Below API 23 every permission toggle and their whole category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (statePref != null) {
                statePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (autoStartPref != null) {
                autoStartPref.setVisible(false);
            }
            PreferenceCategory permissionsCategory = (PreferenceCategory) findPreference("pref_permissions");
            if (permissionsCategory != null)
                permissionsCategory.setVisible(false);

        } else {

            // On API 23 and up, a stored find flag of 0 hides only the location toggle.
            if (location_perm == 0) {
                locationPref.setVisible(false);
            }
        }

        // Tries each autostart intent with MATCH_DEFAULT_ONLY and stops at the first one that
        // resolves; the same loop runs again when the toggle changes.
        for (Intent intent : appPrefs.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }

        if (autoStartPref != null) {
            autoStartPref.setVisible(autostartAvailable);
        }

        // Uses the application context and names an engine package. onInit arrives asynchronously
        // and fills both lists.
        tts = new TextToSpeech(KirjatSpirit.getAppContext(), this,
                "com.google.android.tts");
        analytics.logScreenView(activity, "Settings");
        // The listener is registered on the default preferences here and again in onResume; onPause
        // and onDetach unregister it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);


        // Returning false from the click handler leaves the preference's default click handling in
        // place after the dialog opens.
        Preference verseTime = findPreference("btnDateFilter");
        if (verseTime != null) {
            verseTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showVerseTimeDialog();
                    return false;
                }
            });
        }

        // Opens GathereNeighb after logging the click; returning true marks the click as handled.
        Preference subscribe = findPreference("pref_subscribe");
        if (subscribe != null) {
            subscribe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button",
                            "Subscribe");
                    Intent proPurchase = new Intent(activity,
                            GathereNeighb.class);
                    startActivity(proPurchase);
                    return true;
                }

            });
        }

        // Opens the FontManager settings with fixed arguments.
        Preference textsize = findPreference("pref_text_size");
        if (textsize != null) {
            textsize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FontManager.INSTANCE.showFontSettings(context, 1, 1, 1, 1,
                            "", 7);
                    // Marks a possible size change so that onDestroy and onStop call
                    // FontManager.close.
                    textSizeChanged = true;
                    return true;
                }

            });
        }

        // Hide the whole permissions category when none of its entries is visible
        if (statePref != null && !statePref.isVisible()) {
            // Each check needs its toggle to be non-null and hidden, so a missing toggle keeps the
            // category visible.
            if (autoStartPref != null && !autoStartPref.isVisible()) {
                if (locationPref != null && !locationPref.isVisible()) {
                    if (overlayPref != null && !overlayPref.isVisible()) {
                        PreferenceCategory permissionsCategory = (PreferenceCategory) findPreference("pref_permissions");
                        if (permissionsCategory != null) {
                            permissionsCategory.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists the installed Java locales for which the engine reports exactly LANG_AVAILABLE; a
     * locale that reaches a higher level such as LANG_COUNTRY_AVAILABLE is left out. For example,
     * a locale whose toString is "fr" and whose display name is "français" becomes the value "fr"
     * with the label "Français".
     */
    private void populateLanguages() {

        final List<LanguageEntry> isoLangs = new ArrayList<>();
        Locale[] locale = Locale.getAvailableLocales();

        for (Locale loc : locale) {
            // A locale that throws MissingResourceException during the check or naming is skipped,
            // and the loop carries on.
            try {
                if (tts != null && tts.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE) {
                    String displayLang = loc.getDisplayName();
                    displayLang = displayLang.substring(0, 1).toUpperCase() + displayLang.substring(1);
                    isoLangs.add(new LanguageEntry(String.valueOf(loc), displayLang));
                }
            } catch (MissingResourceException ignored) {

            }
        }

        // Sorting by label keeps the label and value arrays built below in the same order.
        Collections.sort(isoLangs, LanguageEntry.NAME_ORDER);

        CharSequence[] char_label = new CharSequence[isoLangs.size()];
        CharSequence[] char_value = new CharSequence[isoLangs.size()];
        for (int i = 0; i < char_label.length; i++) {
            char_label[i] = isoLangs.get(i).label;
            char_value[i] = isoLangs.get(i).value;
        }
        // An empty result leaves the list's existing entries and enabled state untouched.
        if (char_label.length > 0) {

            audioLangPref.setEntries(char_label);
            audioLangPref.setEntryValues(char_value);
            audioLangPref.setEnabled(true);
        }

        // setValue persists the default, so a registered listener also receives pref_audio_lang
        // and rebuilds the voices.
        if (defaultPrefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(getString(R.string.default_audio_lang));
        }
    }

    /**
     * Opens a picker for the daily verse time. When confirmed, it reschedules the alarm using the
     * current value of the daily verses list.
     */
    private void showVerseTimeDialog() {

        // A stored "0:00" is treated the same as a missing value and replaced by
        // appPrefs.defaultTime().
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", appPrefs.defaultTime());
        if (verseTime.equals("0:00"))
            verseTime = appPrefs.defaultTime();

        // Index 0 is the hour and index 1 the minute; a value without a colon would throw here.
        final String[] times = verseTime.split(":");
        int min = Integer.parseInt(times[1]);
        int hour = Integer.parseInt(times[0]);

        // API 21 to 23 get a custom dialog with three spinners; later levels use the platform
        // TimePickerDialog.
        if (isLollipop() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

            // Converts to a 12-hour display. For example, a stored 15 becomes hour 3 with period
            // PM.
            String period = "AM";
            if (hour > 12) {
                hour -= 12;
                period = "PM";
            }

            // Zero-padding matches the spinner entries, so getPosition finds "03" and "05" below.
            String formattedTime = hour < 10 ? "0" + hour : String.valueOf(hour);
            String formattedMin = min < 10 ? "0" + min : String.valueOf(min);

            // Builds 13 hour entries, "00" through "12".
            List<String> hours = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                String value = Integer.toString(i);
                if (i < 10) {
                    value = "0" + value;
                }
                hours.add(value);
            }
            ArrayAdapter<String> hoursAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, hours);

            List<String> minutes = new ArrayList<>();
            // Builds 60 minute entries, "00" through "59".
            for (int j = 0; j <= 59; j++) {
                String value = Integer.toString(j);
                if (j < 10) {
                    value = "0" + value;
                }
                minutes.add(value);
            }
            ArrayAdapter<String> minutesAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, minutes);

            List<String> periods = new ArrayList<>();
            periods.add("AM");
            periods.add("PM");
            ArrayAdapter<String> periodsAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, periods);

            // Built on every call and kept in the field so onDestroy can dismiss it.
            timeDialog = new Dialog(context, R.style.popupRationaleStyle);
            timeDialog.setCancelable(true);

            LinearLayout timeLayout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.dialog_verse_time, null);

            final Spinner hoursSpinner = timeLayout.findViewById(R.id.spinner_hours);
            hoursSpinner.setAdapter(hoursAdapter);

            final Spinner minutesSpinner = timeLayout.findViewById(R.id.spinner_minutes);
            minutesSpinner.setAdapter(minutesAdapter);

            final Spinner periodSpinner = timeLayout.findViewById(R.id.spinner_period);
            periodSpinner.setAdapter(periodsAdapter);

            // Preselects the stored time, converted to its padded 12-hour form.
            hoursSpinner.setSelection(hoursAdapter.getPosition(formattedTime));
            minutesSpinner.setSelection(minutesAdapter.getPosition(formattedMin));
            periodSpinner.setSelection(periodsAdapter.getPosition(period));

            Button cancel = timeLayout.findViewById(R.id.btn_cancel);
            Button set = timeLayout.findViewById(R.id.btn_set);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeDialog.dismiss();
                }
            });

            // Confirming reschedules the alarm and closes the dialog.
            set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the hour back and adds 12 for PM, so 03 PM becomes 15 while 12 PM stays
                    // 12. The minute keeps its padding, giving a value like "15:05".
                    int hour = Integer.parseInt(hoursSpinner.getSelectedItem().toString());

                    if (periodSpinner.getSelectedItem().toString().equals("PM") && hour < 12)
                        hour += 12;

                    // A value of "0" schedules daily and "1" weekly; any other value schedules
                    // nothing here, but the dialog still closes.
                    if (dailyVersesPref.getValue().equals("0")) {
                        appPrefs.scheduleAlarm(1, hour + ":" + minutesSpinner.getSelectedItem().toString(), context, "day", "instrroast.SyrianTrump", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        appPrefs.scheduleAlarm(1, hour + ":" + minutesSpinner.getSelectedItem().toString(), context, "week", "instrroast.SyrianTrump", 1, "verTime");
                    }
                    timeDialog.dismiss();
                }
            });

            timeDialog.setContentView(timeLayout);

            if (timeDialog.getWindow() != null)
                timeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

            // Shows the dialog only while the host activity is alive, since showing a window on a
            // finishing activity fails.
            if (activity != null && !activity.isFinishing()) {

                timeDialog.show();
            }

        } else {

            // Theme 0 and true give the default theme and a 24-hour picker; the chosen time comes
            // back through onTimeSet on this fragment.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour, min, true);
            if (activity != null && !activity.isFinishing())
                timePickerDialog.show();

        }
    }

    /**
     * The minute is not padded, so 7:05 is passed as "7:5". The split and parse in
     * showVerseTimeDialog read it back as hour 7 and minute 5.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (dailyVersesPref.getValue().equals("0")) {

            appPrefs.scheduleAlarm(1, hourOfDay + ":" + minute, context, "day", "instrroast.SyrianTrump", 1, "verTime");

        } else if (dailyVersesPref.getValue().equals("1")) {

            appPrefs.scheduleAlarm(1, hourOfDay + ":" + minute, context, "week", "instrroast.SyrianTrump", 1, "verTime");
        }
    }

    /**
     * Dividers are turned on before inflating. The store and video items follow
     * appPrefs.isFeatureEnabled, and the settings item is always hidden on this screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        inflater.inflate(R.menu.settings_menu, menu);
        MenuItem menu_settings = menu.findItem(R.id.menu_settings);
        MenuItem menu_store = menu.findItem(R.id.menu_store);
        MenuItem menu_play = menu.findItem(R.id.menu_video);

        if (!appPrefs.isFeatureEnabled(context, "str"))
            menu_store.setVisible(false);
        if (!appPrefs.isFeatureEnabled(context, "vid"))
            menu_play.setVisible(false);

        menu_settings.setVisible(false);
    }

    /**
     * Branches that assign intent fall through to the single startActivity at the end; the
     * feedback, store, video, home-up and unknown branches return early.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            intent = new Intent(activity, FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            intent = new Intent(activity, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            intent = new Intent(activity, MordecaShould.class);
        } else if (id == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // ACTION_SEND with the message/rfc822 type lets email apps handle it. The subject is
            // the feedback_subject resource followed by the package name.
            Intent intent1 = new Intent(Intent.ACTION_SEND);
            intent1.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
            intent1.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
            intent1.setType("message/rfc822");
            startActivity(Intent.createChooser(intent1, getResources().getString(R.string.feedback_chooser_title)));
            return true;
        } else if (id == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            appPrefs.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            appPrefs.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // Returns without opening anything when either subscription resource is an empty
            // string.
            if (context.getResources().getString(R.string.subscription_key).equals("") || context.getResources().getString(R.string.subscription_id).equals(""))
                return true;
            intent = new Intent(activity, GathereNeighb.class);
        } else if (id == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            intent = new Intent(activity, YamweCountr.class);
        } else if (id == android.R.id.home) {
            // Up navigation acts like the back button before passing the item to the superclass.
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Uses the host activity's startActivity for the activity intents chosen above.
        activity.startActivity(intent);
        return true;
    }

    /**
     * Null-safe stop and shutdown. It is called from onDestroy, onDestroyView and onPause, so one engine may get shutdown
     * more than once.
     */
    private void shutDownTts(TextToSpeech tts) {

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Shuts the engine down, closes the font settings if they were opened, and dismisses both time
     * dialogs if they exist.
     */
    @Override
    public void onDestroy() {

        shutDownTts(tts);
        if (textSizeChanged) {
            FontManager.INSTANCE.close();
        }
        if (timeDialog != null) {
            timeDialog.dismiss();
            timeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shuts the engine down when the view goes away; the field keeps its reference.
     */
    @Override
    public void onDestroyView() {
        shutDownTts(tts);
        super.onDestroyView();
    }

    /**
     * Unregistering needs the context, so it must happen before the context is set to null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        context = null;
    }

    /**
     * Stops listening while paused. Setting tts to null makes onResume create a fresh engine.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        shutDownTts(tts);
        tts = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The engine shut down in onPause is made anew; its onInit rebuilds the lists.
        if (tts == null) {
            tts = new TextToSpeech(KirjatSpirit.getAppContext(), this, "com.google.android.tts");
        }
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Closes the font settings on every stop once the text size entry has been clicked.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (textSizeChanged) {
            FontManager.INSTANCE.close();
        }
    }

    /**
     * Each key is tested by its own if, so one change runs only the matching block.
     * app_preferences is the class-named store, not sp.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        SharedPreferences app_preferences = appPrefs.getPreferences(KirjatSpirit.getAppContext(), getClass().getSimpleName());
        // Turning location on requests ACCESS_COARSE_LOCATION only if it is not already held;
        // turning it off just shows a toast.
        if (key.equals("pref_perm_location")) {
            boolean state = sp.getBoolean("pref_perm_location", true);
            if (state) {

                if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Request code 25 must match the location case in onPermissionsGranted and onPermissionsDenied.
                    EasyPermissions.requestPermissions(appPrefs.createPermissionRequest(this.context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }

            } else {

                Toast.makeText(context, String.valueOf(getResources().getText(R.string.perm_disabled_message)), Toast.LENGTH_LONG).show();
            }
        }

        // Same flow as location, but for READ_PHONE_STATE with request code 35.
        if (key.equals("pref_perm_state")) {
            boolean state = sp.getBoolean("pref_perm_state", true);
            if (state) {

                if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    // Request code 35 must match the state case in onPermissionsGranted and onPermissionsDenied.
                    EasyPermissions.requestPermissions(appPrefs.createPermissionRequest(this.context, this, 35, Manifest.permission.READ_PHONE_STATE));
                }

            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.perm_disabled_message)), Toast.LENGTH_LONG).show();
            }
        }

        // Turning the overlay toggle off does nothing here.
        if (key.equals("pref_perm_overlay")) {
            boolean state = sp.getBoolean("pref_perm_overlay", true);
            if (state) {

                // Turning the overlay toggle on goes through requestOverlayPermission.
                // onActivityResult then checks Settings.canDrawOverlays on API 23 and up.
                appPrefs.requestOverlayPermission(this.context, this);

            }
        }
        // Runs on both on and off. It launches the first autostart intent that resolves and
        // records chinesePermission as 1 in the class-named store.
        if (key.equals("pref_perm_autostart")) {
            for (Intent intent : appPrefs.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null) {

                    startActivity(intent);
                    app_preferences.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        //Start or stop overlay toolbar service if it's preference is changed
        if (key.equals("pref_toolbar")) {

            // The state comes from appPrefs.isToolbarActive and not from sp. Off stops the
            // XynqrMagistr service and stores toolbar_mode 2; on stores 1 and starts the toolbar.
            boolean state = appPrefs.isToolbarActive(this.context);
            if (!state) {
                context.stopService(new Intent(context, XynqrMagistr.class));
                app_preferences.edit().putInt("toolbar_mode", 2).apply();
            } else {
                app_preferences.edit().putInt("toolbar_mode", 1).apply();
                appPrefs.startToolbar(context);
            }
            analytics.logEvent(context, "Preferences", "Toolbar",
                    String.valueOf(state));
        }

        if (key.equals("pref_caller")) {
            // The caller toggle's value is passed to setVisible on both the state and overlay toggles.
            boolean state = sp.getBoolean("pref_caller", true);
            if (statePref != null) {
                statePref.setVisible(state);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(state);
            }
        }


        //Changing the mode
        if (key.equals("pref_night_mode")) {

            analytics.logEvent(KirjatSpirit.getAppContext(), "Preferences", "Action",
                    "NightMode");

            // The condition holds for every value except 1, so 2 or any other stored value
            // switches to 1 and only 1 switches to 2. The values match AppCompatDelegate's
            // MODE_NIGHT_NO and MODE_NIGHT_YES.
            if (nightModeType == 2 || nightModeType != 1) {

                nightModeType = 1;
                app_preferences.edit().putInt("modType", nightModeType).apply();
                AppCompatDelegate.setDefaultNightMode(1);

            } else {

                nightModeType = 2;
                app_preferences.edit().putInt("modType", nightModeType).apply();
                AppCompatDelegate.setDefaultNightMode(2);
            }


        }

        if (key.equals("pref_audio_voices") && audioVoicesPref != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor edit = sp.edit();
                // On API 21 and up, writes the list's getValue() back under the same key.
                edit.putString("pref_audio_voices", audioVoicesPref.getValue());
                edit.apply();
            }
        }

        // A new language changes which voices match, so the voice list is rebuilt.
        if (key.equals("pref_audio_lang")) {
            populateVoices();
        }

        // Reschedules with the saved time whenever the frequency changes: "0" daily, "1" weekly
        // and "2" with "never".
        if (key.equals("pref_daily_verses") && dailyVersesPref != null) {

            // Same parsing as showVerseTimeDialog: "0:00" or a missing value becomes
            // appPrefs.defaultTime().
            verseTime = sp.getString("verTime", appPrefs.defaultTime());
            if (verseTime.equals("0:00"))
                verseTime = appPrefs.defaultTime();

            final String[] times = verseTime.split(":");
            int min = Integer.parseInt(times[1]);
            int hour = Integer.parseInt(times[0]);

            switch (dailyVersesPref.getValue()) {
                case "0": {
                    appPrefs.scheduleAlarm(1, hour + ":" + min, context, "day", "instrroast.SyrianTrump", 1, "verTime");
                    analytics.logEvent(context, "Alarm", "Set", "day");
                    break;
                }
                case "1": {
                    appPrefs.scheduleAlarm(1, hour + ":" + min, context, "week", "instrroast.SyrianTrump", 1, "verTime");
                    analytics.logEvent(context, "Alarm", "Set", "week");
                    break;
                }
                case "2": {
                    analytics.logEvent(context, "Alarm", "Set", "never");
                    appPrefs.scheduleAlarm(1, hour + ":" + min, context, "never", "instrroast.SyrianTrump", 1, "verTime");
                    break;
                }
            }
        }
    }

    /**
     * Fills the language and voice lists once the text to speech engine
     * has been initialized
     */
    @Override
    public void onInit(int status) {
        populateLanguages();
        populateVoices();
    }

    /**
     * Passing this lets EasyPermissions route the result to onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Lists the engine voices whose locale starts with the language part of the chosen language,
     * and turns their names into readable labels.
     */
    private void populateVoices() {

        // Without an engine or below API 21, setVisible(false) is applied and the list is left unchanged.
        if (tts == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            audioVoicesPref.setVisible(false);
            return;
        }

        // Each entry's value packs the voice's name, locale, quality, latency, network flag and
        // features joined by ";", and its label starts as the voice name.
        final List<SettingsFragment.LanguageEntry> isoLangs = new ArrayList<>();

        try {
            Set<Voice> voices = tts.getVoices();
            if (voices != null) {
                //get voices of lang in preferences
                for (Voice tmpVoice : voices) {

                    String language = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.default_audio_lang));
                    if (language.contains("_")) {
                        language = language.split("_")[0];
                    }

                    // Only the part before "_" is compared. A stored "en_US" gives "en", so voices
                    // for "en_GB" match as well.
                    if (tmpVoice.getLocale().toString().startsWith(language)) {
                        String tmpVoiceId = tmpVoice.getName() + ";" + tmpVoice.getLocale() + ";" + tmpVoice.getQuality() + ";"
                                + tmpVoice.getLatency() + ";" + tmpVoice.isNetworkConnectionRequired() + ";" + tmpVoice.getFeatures();
                        isoLangs.add(new SettingsFragment.LanguageEntry(tmpVoiceId, tmpVoice.getName()));
                    }
                }
            } else {
                // When the engine returns no voice set, the platform screen for installing TTS
                // data is opened instead.
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(intent);
            }
        } catch (Exception e) {
        }

        // Any exception above is swallowed, so the voices collected up to that point are still
        // sorted and shown.
        Collections.sort(isoLangs, SettingsFragment.LanguageEntry.NAME_ORDER);

        CharSequence[] char_label = new CharSequence[isoLangs.size()];
        CharSequence[] char_value = new CharSequence[isoLangs.size()];
        for (int i = 0; i < char_label.length; i++) {
            String voiceLabel = isoLangs.get(i).label;

            // Turn the voice name into a readable label
            if (voiceLabel.contains("#")) {
                String partVoiceLabel[] = voiceLabel.split("#");
                voiceLabel = partVoiceLabel[1].replace("_", " ");
                voiceLabel = voiceLabel.replace("-", " ");

                String partVoiceLabel1[] = partVoiceLabel[0].split("-");
                voiceLabel = partVoiceLabel1[0] + "_" + partVoiceLabel1[1].toUpperCase() + " (" + appPrefs.languageName(voiceLabel) + ")";
            }

            // For example, "en-us-x-sfg-local" splits into "en-us" and "sfg-local". It becomes
            // "en_US (" plus appPrefs.languageName("sfg local") plus ")".
            if (voiceLabel.contains("-x-")) {
                String partVoiceLabel[] = voiceLabel.split("-x-");

                String partVoiceLabel1[] = partVoiceLabel[0].split("-");
                voiceLabel = partVoiceLabel[1].replace("-", " ");
                voiceLabel = partVoiceLabel1[0] + "_" + partVoiceLabel1[1].toUpperCase() + " (" + appPrefs.languageName(voiceLabel) + ")";
            }

            // For example, "en-us-local" has three parts and becomes "en_us (" plus
            // languageName("local") plus ")"; "en-US" has two and becomes "en (" plus
            // languageName("US") plus ")". Other part counts leave the label unchanged.
            if (voiceLabel.contains("-")) {
                String partName[] = voiceLabel.split("-");
                if (partName.length == 2)
                    voiceLabel = partName[0] + " (" + appPrefs.languageName(partName[1]) + ")";
                else if (partName.length == 3)
                    voiceLabel = partName[0] + "_" + partName[1] + " (" + appPrefs.languageName(partName[2]) + ")";
            }

            char_label[i] = voiceLabel;
            char_value[i] = isoLangs.get(i).value;
        }

        // An empty result leaves the entries unchanged; the list is shown but not enabled here.
        if (char_label.length > 0) {

            audioVoicesPref.setEntries(char_label);
            audioVoicesPref.setEntryValues(char_value);
            audioVoicesPref.setEnabled(true);
        }
    }

    // Holds the display label and the value of a list entry
    static class LanguageEntry implements Comparable<SettingsFragment.LanguageEntry> {
        /**
         * Uppercases both labels and then compares them ignoring case; both lists are sorted with
         * this comparator.
         */
        public static Comparator<SettingsFragment.LanguageEntry> NAME_ORDER
                = new Comparator<SettingsFragment.LanguageEntry>() {
            @Override
            public int compare(SettingsFragment.LanguageEntry lhs,
                               SettingsFragment.LanguageEntry rhs) {
                return lhs.getLabel().toUpperCase().compareToIgnoreCase(rhs.getLabel().toUpperCase());
            }
        };
        public String getLabel() {
            return label;
        }
        private final String value;
        private final String label;

        LanguageEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * Every pair compares equal under this natural ordering, which is why both sorts pass
         * NAME_ORDER explicitly.
         */
        @Override
        public int compareTo(SettingsFragment.LanguageEntry another) {
            return 0;
        }
    }

    /**
     * The check runs for every request code. On API 23 and up, if overlays are still not allowed,
     * the stored flag and the toggle are set back to off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                // Storing false keeps the preference in step with the real permission. A listener
                // that receives the change takes the off path, which requests nothing.
                defaultPrefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.perm_denied_message)), Toast.LENGTH_LONG).show();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Grants are only logged; codes other than 25 and 35 are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location",
                        "Granted");
                break;

            case 35:
                analytics.logEvent(context, "Permission", "State",
                        "Granted");
                break;
        }
    }

    /**
     * A denial stores false and unchecks the matching toggle, so the switch reflects the missing
     * permission.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location",
                        "Denied");
                defaultPrefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;

            case 35:
                analytics.logEvent(context, "Permission", "State",
                        "Denied");
                defaultPrefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
        }
        // Shown for every denial, including request codes that match no case above.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.perm_denied_message)), Toast.LENGTH_LONG).show();
    }

}
