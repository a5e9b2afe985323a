/*
 * Runs a splash screen that counts launches, detects autostart-capable and Xiaomi devices and,
 * when online, starts analytics, posts a request for a per-package JSON config, registers FCM and
 * starts an image download. The config reply is written into the shared preferences by
 * applyServerConfig, which then may start a Play in-app update. Meanwhile a Runnable posted on the
 * handler waits for the dwell flag. It then picks YamweCountr or EphratPoverty from the stored
 * find and state modes and the permission booleans, and passes those booleans on as intent extras.
 */
package audio.bible.free.lesserampru;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.YamweCountr;
import audio.bible.free.R;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.kbazlodgin.PrinciAdult;

import base.BaseActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.play.core.install.InstallState;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.reader.BibleDatabase;
import app.reader.ImageDownloadTask;

public class ShallProph extends BaseActivity implements InstallReferrerStateListener, com.google.android.play.core.install.InstallStateUpdatedListener {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appSettings = AppHelper.INSTANCE;
    private Context appContext;
    /**
     * Set true in onCreate as soon as any of appSettings.autostartIntents resolves to an activity
     * on this device.
     */
    private boolean isChinese = false;
    private boolean hasChinesePerm;
    private boolean isXiaomi = false;
    private boolean hasXiaomiPerm;
    private boolean hasLocationPerm;
    private boolean hasStatePerm;
    private BibleDatabase database;
    private boolean hasOverlayPerm;
    private SharedPreferences prefs;
    /**
     * Persisted count of launches routed to EphratPoverty; once it reaches 2 the navigation
     * Runnable always picks YamweCountr.
     */
    private int timesPerm;
    private boolean neverPermissions;
    /**
     * findMode and stateSetting start from preferences, with string-resource defaults, and are
     * overwritten by applyServerConfig when the config reply carries them.
     */
    private int findMode;
    private int stateSetting;
    private InstallReferrerClient referrerClient;
    /**
     * True only after an immediate update flow was launched; it keeps onResume from calling
     * handleReturn.
     */
    private boolean updateStarted;
    private AppUpdateManager appUpdateManager;
    private RequestQueue requestQueue;
    /**
     * Created with the activity on the main thread, so posted Runnables run there too.
     */
    private final SplashHandler handler = new SplashHandler(this);

    /**
     * Kept in a field so onPause, onResume and onDestroy can remove or repost the same Runnable.
     */
    private Runnable pendingNavigation;
    private boolean dwellEnabled;
    private int fontSize;

    /**
     * Called with the Play update info fetched in applyServerConfig; it launches the update with
     * request code 3545.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        // In the Play Core library, 2 is UpdateAvailability.UPDATE_AVAILABLE and 1 is
        // AppUpdateType.IMMEDIATE, so only a blocking full-screen update is started.
        if (appUpdateInfo.updateAvailability() == 2 && appUpdateInfo.isUpdateTypeAllowed(1)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, 3545);
                updateStarted = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            updateStarted = false;
        }
    }

    // Polls the dwell flag until it is set, then opens the next screen
    private void scheduleNavigation(int delay) {
        pendingNavigation = new Runnable() {
            @Override
            public void run() {
                // Re-read from preferences on every tick so a value written while waiting is seen;
                // the static KirjatSpirit flag counts as well.
                dwellEnabled = appSettings.getPreferences(getApplicationContext(), ShallProph.class.getSimpleName()).getBoolean("smurmurDwellin", false);
                if (dwellEnabled || KirjatSpirit.dwellEnabled) {
                    Intent intent;
                    // YamweCountr is chosen when permissions are off or already offered twice,
                    // when everything is granted on a plain device, or when the modes need nothing
                    // more. For example, findMode 0 and stateSetting 1 with overlay granted and
                    // state granted gives YamweCountr, whereas findMode 1 without location falls
                    // through to the inner check.
                    if (neverPermissions || timesPerm >= 2 ||
                            (hasLocationPerm && hasStatePerm && hasOverlayPerm && !isChinese && !isXiaomi) ||
                            (findMode == 0 && stateSetting == 0) ||
                            (findMode == 0 && stateSetting == 1 && hasStatePerm && hasOverlayPerm) ||
                            (findMode == 1 && stateSetting == 0 && hasLocationPerm)) {
                        intent = new Intent(ShallProph.this, YamweCountr.class);
                    } else {
                        if (hasLocationPerm && hasStatePerm && hasOverlayPerm && hasChinesePerm && hasXiaomiPerm) {
                            intent = new Intent(ShallProph.this, YamweCountr.class);
                        } else {
                            intent = new Intent(ShallProph.this, EphratPoverty.class);
                            // Saved at once so the next launch sees the count; after two such
                            // launches the outer check sends the user straight to YamweCountr.
                            timesPerm++;
                            prefs.edit().putInt("timesPerm", timesPerm).apply();
                        }
                    }
                    // Both target screens receive the same permission and device flags, plus
                    // "Splash" as the referring screen.
                    intent.putExtra("Perm_Location", hasLocationPerm);
                    intent.putExtra("Perm_State", hasStatePerm);
                    intent.putExtra("Perm_Overlay", hasOverlayPerm);
                    intent.putExtra("Perm_Chinese", hasChinesePerm);
                    intent.putExtra("Is_Chinese", isChinese);
                    intent.putExtra("Perm_Xiaomi", hasXiaomiPerm);
                    intent.putExtra("Is_Xiaomi", isXiaomi);
                    intent.putExtra("Ref", "Splash");
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back does not return
                    // here.
                    finish();
                } else scheduleNavigation(1500);
            }
        };
        // The first post uses the given delay; while the dwell flag is false, each run reposts
        // itself with 1500 ms.
        handler.postDelayed(pendingNavigation, delay);
    }

    private void loadPermissions() {
        // Location and state are always counted as granted here; only the overlay, Chinese and
        // Xiaomi permissions are actually queried.
        hasLocationPerm = true;
        hasStatePerm = true;

        // Settings.canDrawOverlays exists only from API 23 (M), so the overlay counts as granted
        // when it isn't needed, or on API 23+ when the system reports it.
        hasOverlayPerm = !appSettings.needsOverlayPermission(appContext) || (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(appContext));
        if (isChinese)
            hasChinesePerm = appSettings.hasChinesePermission(appContext);
        if (isXiaomi)
            hasXiaomiPerm = appSettings.hasXiaomiPermission(appContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.standin_jerusa);

        appContext = this;

        appSettings.setupWindow(this, getWindow());

        // Reset so that onResume treats only an onStop of this instance as a return from the
        // background.
        KirjatSpirit.stopState = 0;
        KirjatSpirit.splashOpened = true;

        prefs = appSettings.getPreferences(getApplicationContext(), getClass().getSimpleName());
        // Below API 23 there are no runtime permissions, so the permission path is switched off
        // for good.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            prefs.edit().putBoolean("neverPermissions", true).apply();
        }
        // Reads the value that onResume stores from appSettings.currentState().
        KirjatSpirit.textVariant = prefs.getString("pazmpfshdBernice", "DEFAULT");

        int timesApp = prefs.getInt("timesApp", 0);
        timesApp++;
        prefs.edit().putInt("timesApp", timesApp).apply();
        timesPerm = prefs.getInt("timesPerm", 0);
        neverPermissions = prefs.getBoolean("neverPermissions", false);

        // The defaults are string resources parsed as int; a non-numeric resource would throw
        // NumberFormatException here.
        findMode = prefs.getInt("find", Integer.parseInt(getString(R.string.pheiferMesse)));
        stateSetting = prefs.getInt("state", Integer.parseInt(getString(R.string.lhighwRising)));
        dwellEnabled = prefs.getBoolean("smurmurDwellin", false);
        fontSize = prefs.getInt("fontSize", 0);
        KirjatSpirit.dwellEnabled = dwellEnabled;
        // The database is opened only when the dwell flag is false; onDestroy closes it only if it
        // was opened.
        if (!dwellEnabled) {
            database = BibleDatabase.getInstance(getApplicationContext());
            database.open();
        }

        // The "Action" extra is stored as ExtraData; a null is stored if the bundle lacks it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String data = extras.getString("Action");
            prefs.edit().putString("ExtraData", data).apply();
        }
        if (analytics != null) analytics.logScreenView(this, "Splash");
        // One resolving autostart intent is enough to mark the device, so the loop stops at the
        // first match.
        for (Intent intent : appSettings.autostartIntents) {
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                prefs.edit().putBoolean("is_chinese", true).apply();
                break;
            }
        }

        if (appSettings.isXiaomiDevice()) {
            isXiaomi = true;
            prefs.edit().putBoolean("is_xiaomi", true).apply();
        }

        // Offline launches skip the config request, so values stored by earlier runs stay in
        // effect.
        if (appSettings.isOnline(this)) {
            if (analytics != null) {
                analytics.initFirebase(getApplicationContext());
                analytics.initFacebook(getApplicationContext());
            }
            if (!KirjatSpirit.appInitialized)
                appSettings.initializeApp(appContext.getApplicationContext());
            if (!KirjatSpirit.servicesInitialized)
                appSettings.initializeServices(appContext.getApplicationContext());
            appSettings.initialize(getApplicationContext());

            // The config address is the resource prefix followed by the package name and ".json".
            String CAT_URL = getResources().getString(R.string.nkhcbqMarriag) + getPackageName() + ".json";
            // In Volley, method 1 is POST; the body comes from getParams below.
            Request<String> jsonObjReq = new com.android.volley.toolbox.StringRequest(1, CAT_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Encoding to ISO-8859-1 turns each character back into one byte,
                                // and decoding those bytes as UTF-8 rebuilds text that was sent as
                                // UTF-8 but read as Latin-1. Characters outside Latin-1 become
                                // '?'.
                                String str = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                                applyServerConfig(str);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                if (analytics != null)
                                    analytics.logEvent(appContext, "Message", "Error", String.valueOf(e));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (analytics != null)
                        analytics.logEvent(appContext, "Json", "Read", "Error: " + error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The POST body is form-encoded and holds a single field, "request", whose
                    // value is appSettings.encode applied to appSettings.buildRequest.
                    Map<String, String> params = new HashMap<>();
                    params.put("request", appSettings.encode(appSettings.buildRequest(appContext)));
                    return params;
                }
            };

            // The tag lets onDestroy cancel this request with cancelAll.
            jsonObjReq.setTag(ShallProph.class);
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);

            PrinciAdult.getInstance().registerFcm(getApplicationContext());
            ImageDownloadTask imageTask = new ImageDownloadTask(this);
            imageTask.execute();
        }

        if (!updateStarted) {
            // Navigation is first tried 3000 ms after creation; onResume restarts this wait.
            scheduleNavigation(3000);
        }

        // Permissions are queried only when a mode asks for them or a device-specific permission
        // is missing; otherwise every perm field stays false.
        if (!neverPermissions && (findMode == 1 || stateSetting == 1 ||
                (!appSettings.hasChinesePermission(appContext) && isChinese) ||
                (!appSettings.hasXiaomiPermission(appContext) && isXiaomi))) {
            loadPermissions();
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the Runnable keeps it from starting a screen after this activity is gone.
        if (handler != null && pendingNavigation != null) {
            handler.removeCallbacks(pendingNavigation);
        }
        if (requestQueue != null) {
            requestQueue.stop();
            // The queue is stopped first, then every request tagged with this class is cancelled,
            // so the config reply no longer reaches applyServerConfig.
            requestQueue.cancelAll(ShallProph.class);
        }
        appSettings.setActive(false, this);
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
        // appContext is this activity, so the database is closed under the name "ShallProph".
        if (database != null)
            database.close(appContext.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Navigation is paused while the splash is not in the foreground.
        if (handler != null && pendingNavigation != null) {
            handler.removeCallbacks(pendingNavigation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a resume the full 3000 ms wait starts again, not the time that remained.
        if (handler != null && pendingNavigation != null) {
            handler.removeCallbacks(pendingNavigation);
            handler.postDelayed(pendingNavigation, 3000);
        }
        // fontSize is read as the digit after "1.", e.g. 2 gives "1.2f" and a scale of 1.2, and 0
        // gives 1.0. Float.parseFloat accepts the trailing f.
        String FONT_SIZE = "1." + fontSize + "f";
        appSettings.applyFontScale(this, getResources()
                .getConfiguration(), Float.parseFloat(FONT_SIZE));
        SharedPreferences prefs = appSettings.getPreferences(
                getApplicationContext(), getClass().getSimpleName());
        SharedPreferences.Editor editor = prefs.edit();
        // Stored here and read back into KirjatSpirit.textVariant on the next onCreate.
        editor.putString("pazmpfshdBernice", appSettings.stateToString(appSettings.currentState()));
        editor.apply();
        // stopState is 1 only if onStop ran since onCreate, i.e. the splash is coming back from
        // the background.
        if (KirjatSpirit.stopState == 1 && !updateStarted) {
            appSettings.handleReturn(this, "Splash");
        }

        if (appSettings.shouldFinish(this)) finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The referrer is read only when appSettings asks for it.
        if (appSettings.shouldReadReferrer(getApplicationContext())) {
            referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
            try {
                // This activity is the listener; onInstallReferrerSetupFinished later checks
                // referrerRequested.
                referrerClient.startConnection(this);
                referrerRequested = true;
            } finally {
                if (analytics != null) analytics.logEvent(appContext, "Referer", "Error", "No");
            }
        }

        if (appSettings.shouldFinish(this)) finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Read by onResume to detect a return from the background.
        KirjatSpirit.stopState = 1;
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }

    private boolean referrerRequested;

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // The referrer is read only if the client is ready and this activity started the
        // connection.
        if (referrerClient.isReady() && referrerRequested) {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    // Connection established.
                    if (referrerClient != null) {
                        try {
                            ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            if (referrerDetails != null) {
                                String referrer = referrerDetails.getInstallReferrer();
                                if (prefs != null)
                                    prefs.edit().putString("installReferer", referrer).apply();
                            }
                        } catch (RemoteException e) {
                            if (analytics != null)
                                analytics.logEvent(appContext, "Install referer", "Error", String.valueOf(e));
                            e.printStackTrace();
                        }
                        // One read is enough, so the connection is closed right after storing the
                        // referrer.
                        referrerClient.endConnection();
                    }
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    // Service unavailable or not supported
                    referrerClient.endConnection();
                    break;
            }
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    /**
     * Parses the config reply, stores each known key as a preference and refreshes findMode and
     * stateSetting. It then requests Play update info, which reaches startUpdateFlow.
     */
    public void applyServerConfig(String str) {
        SharedPreferences.Editor editor = prefs.edit();
        String natives = null;
        String inters = null;
        String exits = null;
        String toolPrompt = null;
        String find = null;
        String nat = null;
        String run = null;
        String shortcut = null;
        String toolbar = null;
        String state = null;
        String store = null;
        String video = null;
        String callPrompt = null;
        try {

            JSONObject jobj = new JSONObject(str);

            // An empty object leaves every value null, so nothing is written. JSONObject.get
            // throws on a missing key, which stops reading there, and the keys already read are
            // still written below.
            if (jobj.length() != 0) {
                run = String.valueOf(jobj.get("run"));

                natives = String.valueOf(jobj.get("natives"));
                inters = String.valueOf(jobj.get("inters"));
                exits = String.valueOf(jobj.get("exits"));

                find = String.valueOf(jobj.get("find"));
                toolbar = String.valueOf(jobj.get("toolbar"));
                nat = String.valueOf(jobj.get("nat"));
                state = String.valueOf(jobj.get("state"));
                store = String.valueOf(jobj.get("store"));
                video = String.valueOf(jobj.get("video"));
                shortcut = String.valueOf(jobj.get("shortcut"));
                toolPrompt = String.valueOf(jobj.get("tool_prompt"));
                callPrompt = String.valueOf(jobj.get("call_prompt"));
            }
        } catch (JSONException e) {
            if (analytics != null)
                analytics.logEvent(appContext, "Parse json", "Error", String.valueOf(e));
            e.printStackTrace();
        }
        // Only "0" and "1" change isPurchased; any other value leaves it as it was.
        if (run != null) {
            switch (run) {
                case "0":
                    editor.putBoolean("isPurchased", false).apply();
                    break;
                case "1":
                    editor.putBoolean("isPurchased", true).apply();
                    break;
            }
        }
        // Each present value must be an integer string, since Integer.parseInt here is not
        // guarded.
        if (natives != null)
            editor.putInt("natives", Integer.parseInt(natives)).apply();
        if (inters != null)
            editor.putInt("inters", Integer.parseInt(inters)).apply();
        if (exits != null)
            editor.putInt("exits", Integer.parseInt(exits)).apply();
        if (nat != null)
            editor.putInt("nat", Integer.parseInt(nat)).apply();
        if (store != null)
            editor.putInt("store", Integer.parseInt(store)).apply();
        if (video != null)
            editor.putInt("video", Integer.parseInt(video)).apply();
        if (shortcut != null)
            editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
        if (toolbar != null)
            editor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
        if (toolPrompt != null)
            editor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
        if (callPrompt != null)
            editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
        if (find != null) {
            editor.putInt("find", Integer.parseInt(find)).apply();
            // The fields are updated too, so a navigation Runnable that has not run yet uses the
            // server values.
            findMode = Integer.parseInt(find);
        }
        if (state != null) {
            editor.putInt("state", Integer.parseInt(state)).apply();
            stateSetting = Integer.parseInt(state);
        }
        // The update check runs only on API 21+ and runs even when parsing failed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appUpdateManager = AppUpdateManagerFactory.create(this.getApplicationContext());
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::startUpdateFlow);
        }
    }

    /**
     * A Handler subclass used only for posting and removing the navigation Runnable.
     */
    private static class SplashHandler extends Handler {
        public SplashHandler(ShallProph activity) {
            new WeakReference<>(activity);
        }
    }
}
