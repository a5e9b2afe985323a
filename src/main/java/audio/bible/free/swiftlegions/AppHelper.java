/*
 * Gathers shared helpers on one enum instance. Nearly every setting lives in the single named
 * preference file, while switches such as pref_toolbar, pref_caller, verFreq and alarm times live
 * in the default preferences. Other methods wrap platform services (alarms, the package manager,
 * location, connectivity, audio) and the ad SDKs through AdManager and Analytics. The only state
 * the instance keeps is a Random and the exited flag, which saveSession writes and shouldFinish
 * reads.
 */
package audio.bible.free.swiftlegions;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.YamweCountr;
import audio.bible.free.activities.ChapterActivity;
import audio.bible.free.lesserampru.GathereNeighb;
import audio.bible.free.lesserampru.ShallProph;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The app's shared helpers: its one preference store, window and text settings, verse sharing and
 * colour marks, background images, the daily-verse alarm, the toolbar service, ads and the device
 * facts sent with the push registration.
 */
public enum AppHelper {

    INSTANCE;

    /** Mark colours; a verse's mark is its colour's position here plus one, 0 for none. */
    private static final String[] COLOR_NAMES = {"SoftGray", "SoftBlue", "SoftMarineblue", "SoftSkyblue",
            "SoftPink", "SoftYellow", "SoftOrange", "SoftBrown", "SoftViolet", "SoftGreen"};
    /**
     * Must stay in the same order as COLOR_NAMES, because both arrays are indexed by mark minus
     * one.
     */
    private static final int[] COLORS = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftMarineblue,
            R.color.SoftSkyblue, R.color.SoftPink, R.color.SoftYellow, R.color.SoftOrange, R.color.SoftBrown,
            R.color.SoftViolet, R.color.SoftGreen};
    /** The background images that ship with the app; downloaded ones follow them. */
    private static final int[] BACKGROUNDS = {R.drawable.img_1, R.drawable.img_2, R.drawable.img_3};
    private static final String[] FACEBOOK_PACKAGES = {"com.facebook.katana", "com.facebook.lite"};
    /**
     * Indexed by getSocialStatus's argument minus one, so this order decides which number stands
     * for which app.
     */
    private static final String[] SOCIAL_PACKAGES = {"com.facebook.katana", "com.twitter.android",
            "com.instagram.android", "com.whatsapp", "com.android.chrome"};

    /** OEM screens where the user lets the app start by itself. */
    public final List<Intent> autostartIntents = Arrays.asList(
            new Intent().setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new Intent().setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new Intent().setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new Intent().setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new Intent().setClassName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));

    /**
     * One generator shared by every call to randomInt.
     */
    private final Random random = new Random();
    /** Set when the user leaves through the exit dialog. */
    private boolean exited;

    /** The app's one preference store, whatever name the caller gives. */
    public SharedPreferences getPreferences(Context context, String name) {
        // BibleDatabase writes bookTotal and the ready flag into this same BiblePreferences file.
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences defaults(Context context) {
        // A different file from BiblePreferences; pref_caller, pref_toolbar, verFreq and the alarm
        // times are read and written here.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setupWindow(Context context, Window window) {
        // The status bar colour can only be set from Lollipop on, so older versions keep the
        // theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.gparabPjyf));
        }
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // scaledDensity is rebuilt from the base density so that sp sizes follow the new scale;
        // scale 1.2 at density 2.0 gives 2.4 pixels per sp. Because the change is made to the
        // shared resources, views inflated after the call use it.
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.scaledDensity = scale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // The reverse conversion: 28 px at density 2.75 is about 10.18, which becomes 10.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The verse size in sp for a quoted text: longer texts get a smaller size. */
    public float fitTextSize(int baseSp, String text) {
        int length = text.length();
        // More than 300 characters gives 70 percent of the base size, more than 150 gives 85
        // percent, and anything shorter keeps the base; a base of 20 sp gives 14, 17 or 20.
        return length > 300 ? baseSp * 0.7f : length > 150 ? baseSp * 0.85f : baseSp;
    }

    /** The text in the stored variant; "DEFAULT", the only variant there is, leaves it as it is. */
    public String convertText(String text, String variant) {
        return text;
    }

    public String currentState() {
        return KirjatSpirit.textVariant;
    }

    public String stateToString(String state) {
        return state == null ? "DEFAULT" : state;
    }

    public void showSnackbar(Context context, View root, String text, String length, int kind) {
        // Any length other than "LONG" gives the short duration; kind is not read.
        Snackbar.make(root, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public void scrollGridToTop(GridView gridView, int duration) {
        gridView.smoothScrollToPositionFromTop(0, 0, duration);
    }

    public void scrollListTo(ListView listView, int duration) {
        // Moves the row that is already first on screen to the top edge; it does not scroll to a
        // chosen row.
        listView.smoothScrollToPositionFromTop(listView.getFirstVisiblePosition(), 0, duration);
    }

    /** The verse as text to share: "FB" a quote, "WA" with a bold reference, "Other" plain. */
    public String buildShareText(Context context, String target, String bookName, String chapter, String verse, String text) {
        String reference = bookName + " " + chapter + ":" + verse;
        // HTML tags and entities in the stored verse are removed before it is quoted or joined.
        String plain = android.text.Html.fromHtml(text).toString();
        // Any target other than "FB" or "WA" gets the plain layout, and only "FB" leaves out the
        // store link; with "WA" the reference comes first between asterisks, then the text, a
        // blank line and the link.
        switch (target) {
            case "FB":
                return "\"" + plain + "\" " + reference;
            case "WA":
                return "*" + reference + "*\n" + plain + "\n\n" + storeLink(context);
            default:
                return reference + "\n" + plain + "\n\n" + storeLink(context);
        }
    }

    private String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * daily goes into the intent as the Daily extra; FontManager passes its source in this
     * position.
     */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        start(context, intent);
    }

    private void start(Context context, Intent intent) {
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK before it can start an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getLastChapter(Context context, String bookName) {
        // Keyed by "last" plus the book name, so books with the same name share one entry; null
        // when nothing has been stored.
        return getPreferences(context, "").getString("last" + bookName, null);
    }

    public View getViewAtPosition(int position, ListView listView) {
        // A ListView holds child views only for the rows on screen, so the adapter position is
        // turned into an index relative to the first visible row; a row off screen gives null.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    public int getColorKey(String colorName) {
        // indexOf gives -1 for an unknown name, so the key becomes 0, the same as no mark;
        // "SoftGray" gives 1.
        return Arrays.asList(COLOR_NAMES).indexOf(colorName) + 1;
    }

    public String getColorName(int mark) {
        // Any mark outside 1 to 10 gives null.
        return mark > 0 && mark <= COLOR_NAMES.length ? COLOR_NAMES[mark - 1] : null;
    }

    /** The colour of a mark's name; an unknown name gives the page background. */
    public int colorByName(Context context, String colorName) {
        int key = getColorKey(colorName);
        // "SoftPink" has key 5, so it takes COLORS[4].
        return ContextCompat.getColor(context, key == 0 ? R.color.idhnzyHypocr : COLORS[key - 1]);
    }

    public void animateColor(Context context, View row, int fromColor, int toColor, int duration, int flag) {
        if (row == null) {
            return;
        }
        // ArgbEvaluator blends every channel, alpha included; duration is in milliseconds and flag
        // is not read.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> row.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * The day's verse that SyrianTrump stored as bid|code|chapter|verse|imgBg|chapters|book|text, as
     * 0 chapters, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter, 6 book code, 7 background.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> list = new ArrayList<>();
        String stored = getPreferences(context, "").getString("dailyVerse", null);
        if (stored != null) {
            // A limit of 8 keeps any | inside the verse text within the last field; a stored value
            // with fewer than eight fields throws ArrayIndexOutOfBoundsException.
            String[] f = stored.split("\\|", 8);
            // Stored field 5, the chapter count, becomes position 0, and stored field 7, the text,
            // becomes position 1; the rest follow the order given above.
            list.addAll(Arrays.asList(f[5], f[7], f[0], f[6], f[3], f[2], f[1], f[4]));
        }
        return list;
    }

    /** A background index, 1 up, different from the one given last. */
    public int getImageBackground(Context context) {
        SharedPreferences prefs = getPreferences(context, "");
        // Taking the last index modulo the image count and adding one walks 1, 2, 3 and back to 1;
        // with three built-in images and two downloads it goes 1 to 5 and then 1 again, and a
        // stored 0 starts at 1.
        int index = prefs.getInt("imgBg", 0) % (BACKGROUNDS.length + downloadedImages(context).size()) + 1;
        prefs.edit().putInt("imgBg", index).apply();
        return index;
    }

    private List<File> downloadedImages(Context context) {
        List<File> images = new ArrayList<>();
        // Only files whose names begin with img_ and end with .nomedia count; listFiles returns
        // null if the folder cannot be read, which leaves the list empty.
        File[] files = context.getFilesDir().listFiles((dir, name) -> name.startsWith("img_") && name.endsWith(".nomedia"));
        if (files != null) {
            images.addAll(Arrays.asList(files));
            // Sorting with null uses File's natural order by path, so each position points at the
            // same file from one call to the next.
            images.sort(null);
        }
        return images;
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        List<File> downloaded = downloadedImages(context);
        // Index 1 is the first built-in image, index 0 is treated like 1, and larger indexes wrap
        // round; index 5 with three built-ins and two downloads gives position 4, the second
        // download.
        int position = Math.max(0, index - 1) % (BACKGROUNDS.length + downloaded.size());
        if (position < BACKGROUNDS.length) {
            return ContextCompat.getDrawable(context, BACKGROUNDS[position]);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(downloaded.get(position - BACKGROUNDS.length).getPath());
        // A download that cannot be decoded is replaced by the first built-in image.
        return bitmap == null ? ContextCompat.getDrawable(context, BACKGROUNDS[0])
                : new BitmapDrawable(context.getResources(), bitmap);
    }

    public Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap directly, so the caller should not
            // recycle it while the drawable is still in use.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, so each side is held at a minimum of 1
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap captureView(View view) {
        // A view that has not been laid out yet has size 0, which would make createBitmap throw,
        // so it gets a 1 by 1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the image as a JPEG and returns a Uri other apps may read, or null. dontSave keeps it
     * in the cache only.
     */
    public Uri saveImage(Context context, Bitmap bitmap, boolean dontSave, String caption, String verseText,
                         String imageKey, String extra, boolean overwrite) {
        File dir = new File(dontSave ? context.getCacheDir() : context.getFilesDir(), "shared");
        File file = new File(dir, imageKey + extra + ".jpg");
        // Returns null when the folder cannot be created, or when the file already exists and
        // overwrite is false; the file name is imageKey followed by extra.
        if (!dir.exists() && !dir.mkdirs() || file.exists() && !overwrite) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("AppHelper", "Image not saved: " + caption, e);
            return null;
        }
        // getUriForFile throws IllegalArgumentException unless a FileProvider with the package
        // name plus .fileprovider as its authority covers the shared folder.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public boolean imageExists(Context context, String name) {
        // getIdentifier returns 0 when the package has no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
    }

    public boolean fileExists(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    public int randomInt(int min, int max) {
        // Both ends are included, so randomInt(1, 6) gives 1 to 6; a max below min makes nextInt
        // throw.
        return min + random.nextInt(max - min + 1);
    }

    /** One-time set-up of the analytics loggers. */
    public void initializeApp(Context context) {
        Analytics.INSTANCE.initFirebase(context);
        Analytics.INSTANCE.initFacebook(context);
        // Set only after both loggers have been started.
        KirjatSpirit.appInitialized = true;
    }

    /** One-time set-up of the ad SDKs and the exit interstitial, for users who have not bought ad removal. */
    public void initializeServices(Context context) {
        // The purchase check comes first, so ad-free users never start the ad SDKs or load the
        // interstitial.
        if (!isAdFree(context)) {
            MobileAds.initialize(context);
            AudienceNetworkAds.initialize(context);
            KirjatSpirit.admobAdsEnabled = true;
            KirjatSpirit.facebookAdsEnabled = true;
            // inters defaults to 1, so the interstitial loads unless some other stored value turns
            // it off.
            if (getPreferences(context, "").getInt("inters", 1) == 1) {
                AdManager.INSTANCE.loadAd(context, context.getString(R.string.interstitial_ad_unit));
            }
        }
        // The location refresh runs for every user, whether ad-free or not.
        initialize(context);
        KirjatSpirit.servicesInitialized = true;
    }

    /** Refreshes the last known location that the ad requests carry, when the app may read it. */
    public void initialize(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                // May be null when the network provider has no fix, and that null replaces
                // whatever was stored before.
                KirjatSpirit.lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no manager and having no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The database has been made, so every screen can open. */
    public boolean isAppReady(Context context) {
        return getPreferences(context, "").getBoolean("smurmurDwellin", false);
    }

    /** A screen brought back from the recent apps after the user left through the exit dialog closes. */
    public boolean shouldFinish(Activity activity) {
        // Both tests are needed: exited on its own would close screens the user opens the normal
        // way, so it only applies to launches from the recent apps.
        return exited && (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    public void saveSession(Context context, boolean active) {
        // The flag is kept only in memory, so a new process always starts with it false.
        exited = !active;
    }

    /** The session ends with the task's root screen. */
    public void setActive(boolean active, Activity activity) {
        // Only the root activity changes the flag, so finishing an inner screen does not mark the
        // app as exited.
        if (activity.isTaskRoot()) {
            saveSession(activity, active);
        }
    }

    public void setCallMode(Context context, boolean callMode) {
        getPreferences(context, "").edit().putBoolean("callMode", callMode).apply();
    }

    public void logSession(String sessionId) {
        Analytics.INSTANCE.logEvent(KirjatSpirit.getAppContext(), "Session", "Start", sessionId);
    }

    /** The splash came back after it was stopped: it goes on to the home screen. */
    public void handleReturn(Activity activity, String from) {
        finishIntro(activity, from);
    }

    public void finishIntro(Context context, String from) {
        Intent intent = new Intent(context, YamweCountr.class);
        // YamweCountr receives the caller's name as its Ref extra, and the calling activity then
        // finishes so that Back does not return to it.
        intent.putExtra("Ref", from);
        start(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public boolean shouldReadReferrer(Context context) {
        // True until something stores installReferer, whatever value it holds.
        return !getPreferences(context, "").contains("installReferer");
    }

    /** The speech hint is shown the first three times. */
    public boolean shouldShowTtsHint(Context context) {
        SharedPreferences prefs = getPreferences(context, "");
        int shown = prefs.getInt("ttsHint", 0);
        // The count goes up on every call, so the hint shows for counts 0, 1 and 2, and the fourth
        // call returns false.
        prefs.edit().putInt("ttsHint", shown + 1).apply();
        return shown < 3;
    }

    public boolean isAnalyticsEnabled(Context context) {
        // Analytics stays on until analytics is stored as false.
        return getPreferences(context, "").getBoolean("analytics", true);
    }

    public boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean hasChinesePermission(Context context) {
        return getPreferences(context, "").getInt("chinesePermission", 0) == 1;
    }

    public boolean hasXiaomiPermission(Context context) {
        return getPreferences(context, "").getInt("xiaomiPermission", 0) == 1;
    }

    /** The caller feature ("state") draws over other apps. */
    public boolean needsOverlayPermission(Context context) {
        // The same test as shouldTrackState.
        return shouldTrackState(context);
    }

    /** Opens the overlay settings for the fragment's result; true when the overlay is already allowed. */
    public boolean requestOverlayPermission(Context context, Fragment host) {
        // Versions before Marshmallow have no overlay permission to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        // The result comes back to the fragment's onActivityResult with request code 45.
        host.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 45);
        return false;
    }

    public PermissionRequest createPermissionRequest(Context context, Fragment host, int requestCode, String permission) {
        // Every permission is explained with the same intro rationale text.
        return new PermissionRequest.Builder(host, requestCode, permission)
                .setRationale(context.getString(R.string.slide_description_intro))
                .setTheme(R.style.popupRationaleStyle).build();
    }

    /** Whether the phone-state (caller) feature is on: the server's "state" and the setting. */
    public boolean shouldTrackState(Context context) {
        // The stored state defaults to the number held in R.string.lhighwRising, and a non-integer
        // there throws NumberFormatException; both state 1 and pref_caller, which defaults to
        // true, are required.
        int state = getPreferences(context, "").getInt("state", Integer.parseInt(context.getString(R.string.lhighwRising)));
        return state == 1 && defaults(context).getBoolean("pref_caller", true);
    }

    public boolean isAudioFocusEnabled(Context context) {
        return shouldTrackState(context);
    }

    public boolean isCallActive(int slot) {
        AudioManager audio = (AudioManager) KirjatSpirit.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Reads the device's audio mode, so any call in progress counts; slot is not read.
        return audio != null && audio.getMode() == AudioManager.MODE_IN_CALL;
    }

    public String getAudioState(Context context) {
        // Returns "none" until a state has been stored.
        return getPreferences(context, "").getString("audioState", "none");
    }

    public void setAudioState(Context context, String state) {
        getPreferences(context, "").edit().putString("audioState", state).apply();
    }

    /** After a call the audio goes back to its normal mode. */
    public void restoreAudioState(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public boolean isToolbarActive(Context context) {
        // Off until it is switched on in the default preferences.
        return defaults(context).getBoolean("pref_toolbar", false);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        defaults(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public boolean isServiceRunning(Context context) {
        return getPreferences(context, "").getBoolean("toolbarRunning", false);
    }

    public void setToolbarServiceRunning(Context context, boolean running) {
        getPreferences(context, "").edit().putBoolean("toolbarRunning", running).apply();
    }

    public void startToolbar(Context context) {
        // startForegroundService starts XynqrMagistr in the foreground; from Android 8 on, the
        // service must call startForeground shortly after it starts.
        ContextCompat.startForegroundService(context, new Intent(context, XynqrMagistr.class));
    }

    /** Starts the background services that are switched on: the toolbar. */
    public void startServices(Context context) {
        // The toolbar is the only service checked here.
        if (isToolbarActive(context)) {
            startToolbar(context);
        }
    }

    /**
     * Sets ("day", "week") or cancels ("never") the alarm that broadcasts the action to the
     * receiver (a class name under the app's package) at the time "H:M", and stores the time under
     * timeKey and the frequency as "verFreq" in the default preferences.
     */
    public void scheduleAlarm(int alarmId, String time, Context context, String frequency, String receiver, int action,
                              String timeKey) {
        // The time and frequency are stored even for "never", so the settings keep the last time
        // that was chosen.
        defaults(context).edit().putString(timeKey, time).putString("verFreq", frequency).apply();
        // The action is the number written as text, and the class is the package name plus "."
        // plus receiver, so receiver has to be given relative to the package.
        Intent intent = new Intent(String.valueOf(action)).setClassName(context, context.getPackageName() + "." + receiver);
        // The same alarmId and an equal intent give the same PendingIntent, which is how cancel
        // finds the alarm set earlier and how a new schedule replaces it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if ("never".equals(frequency)) {
            alarms.cancel(alarmIntent);
            return;
        }
        // time must be "H:M" with two integer parts; the default "8:0" means 08:00.
        String[] hourMinute = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
        next.set(Calendar.SECOND, 0);
        // A time that has already passed today moves to tomorrow: scheduling "8:0" at 09:00 makes
        // the first alarm fire at 08:00 the next day.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Any frequency other than "week" repeats daily; on newer Android versions setRepeating
        // times are inexact, so alarms may arrive a little late.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                "week".equals(frequency) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /** The daily verse's time until the user sets one, "H:M". */
    public String defaultTime() {
        return "8:0";
    }

    /** defaultTime as hour and minute. */
    public String[] getDefaultTime() {
        return defaultTime().split(":");
    }

    /** The ad chain to start with: 0 and 1 Facebook, 2 AdMob, 3 the web banner. */
    public int getAdType(Context context) {
        // 1 until another value is stored.
        return getPreferences(context, "").getInt("natives", 1);
    }

    /** 1 for an AdMob native ad, else the AdMob banner. */
    public int getNativeAdMode(Context context) {
        return getPreferences(context, "").getInt("nat", 1);
    }

    public AdSize getAdSize(Context context, Activity activity) {
        // Always the standard banner; neither argument is read.
        return AdSize.BANNER;
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showBody) {
        // The ad layout must contain these three ids; the asset views are registered before
        // setNativeAd is called, so the SDK knows which views belong to the ad.
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        TextView callToAction = adView.findViewById(R.id.ad_call_to_action);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        body.setVisibility(showBody ? View.VISIBLE : View.GONE);
        callToAction.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
    }

    public boolean isInterstitialReady(Context context) {
        // Both the flag and a loaded ad object are required.
        return KirjatSpirit.interstitialReady && AdManager.INSTANCE.interstitialAd != null;
    }

    /** Shows the exit interstitial and ends the app behind it. */
    public void showInterstitial(int exitCount, Context context, AppCompatActivity activity) {
        AdManager.INSTANCE.showAd(context, activity);
        // The session is marked as ended before finishAffinity, so shouldFinish can close screens
        // that are reopened from the recent apps; exitCount is not read.
        saveSession(context, false);
        activity.finishAffinity();
    }

    public boolean isAdFree(Context context) {
        SharedPreferences prefs = getPreferences(context, "");
        // Either key on its own makes the user ad-free; GathereNeighb writes both of them.
        return prefs.getBoolean("isPurchased", false) || prefs.getInt("removeAds", 0) == 1;
    }

    public void setAdState(Context context, String state) {
        getPreferences(context, "").edit().putString("adState", state).apply();
    }

    public boolean canShowAds(Context context) {
        return isOnline(context) && !isAdFree(context);
    }

    public boolean isFeatureEnabled(Context context, String code) {
        // The code "str" reads the store key and every other code reads video; 1 means on, and the
        // default is off.
        return getPreferences(context, "").getInt("str".equals(code) ? "store" : "video", 0) == 1;
    }

    /** Opens the store ("str") or the videos ("vid"). */
    public void openFeature(Context context, String code) {
        // Any code other than "str" opens the video search for the app's name, with the name
        // URL-encoded.
        openUrl(context, "str".equals(code) ? context.getString(R.string.rhandsTalker)
                : "https://www.youtube.com/results?search_query=" + Uri.encode(context.getString(R.string.app_name)));
    }

    public void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public boolean canOpenLink(Context context) {
        return isOnline(context);
    }

    public void rateApp(Context context) {
        openUrl(context, storeLink(context));
    }

    /** The prompt of a kind the server switches on: "tool" the toolbar, "dial" the caller feature; null when off. */
    public Dialog createDialog(Context context, String kind) {
        boolean tool = "tool".equals(kind);
        // The matching key, tool_prompt or call_prompt, must be 1, otherwise nothing is shown and
        // null is returned; the dialog that is returned is already on screen.
        if (getPreferences(context, "").getInt(tool ? "tool_prompt" : "call_prompt", 0) != 1) {
            return null;
        }
        return new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setMessage(context.getString(tool ? R.string.tool_prompt : R.string.call_prompt))
                .setPositiveButton(R.string.never_permissions_confirm, (dialog, which) -> {
                    if (tool) {
                        setToolbarEnabled(context, true);
                        startToolbar(context);
                    } else {
                        // Saying yes to the caller prompt only switches pref_caller on; the
                        // overlay permission is not requested here.
                        defaults(context).edit().putBoolean("pref_caller", true).apply();
                    }
                })
                .setNegativeButton(R.string.never_permissions_cancel, null)
                .show();
    }

    public Dialog buildMoreDialog(Context context, Activity activity) {
        return new AlertDialog.Builder(activity, R.style.popupRationaleStyle)
                .setMessage(R.string.more_prompt)
                .setPositiveButton(R.string.menu_more, (dialog, which) -> openUrl(context, context.getString(R.string.rhandsTalker)))
                .setNegativeButton(R.string.never_permissions_cancel, null)
                .show();
    }

    /** Offers ad removal in a snackbar when the purchase is set up. */
    public void showPurchaseOffer(Context context, Activity activity) {
        // Both R.string.wtiszaLevit and R.string.ucyrusDesired must be non-empty, otherwise no
        // offer is shown.
        if (!context.getString(R.string.wtiszaLevit).isEmpty() && !context.getString(R.string.ucyrusDesired).isEmpty()) {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.purchase_offer, Snackbar.LENGTH_LONG)
                    .setAction(R.string.menu_ads, v -> context.startActivity(new Intent(context, GathereNeighb.class)))
                    .show();
        }
    }

    public boolean canCreateShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public int getShortcutVersion(Context context) {
        return getPreferences(context, "").getInt("shortcut", 0);
    }

    /** Pins a home-screen shortcut to the app and records its version as "ShorcutInstalled". */
    public void createShortcut(Context context) {
        Intent launch = new Intent(context, ShallProph.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch).build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // The version recorded is the value stored under shortcut, 0 when there is none, and it is
        // written as soon as the request has been sent.
        getPreferences(context, "").edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package is known; NameNotFoundException means it is
            // not installed or not visible to this app.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramAvailable(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookAvailable(Context context) {
        // Either the full app or the lite app counts.
        for (String packageName : FACEBOOK_PACKAGES) {
            if (isPackageInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    /** 1 when the app of that kind is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome. */
    public int getSocialStatus(int which, Context context) {
        // which must be 1 to 5; any other value throws ArrayIndexOutOfBoundsException.
        return isPackageInstalled(context, SOCIAL_PACKAGES[which - 1]) ? 1 : 0;
    }

    /** The language's name for a language code ("en" gives "English"); any other voice part capitalised. */
    public String languageName(String code) {
        // getDisplayLanguage uses the device's own language and returns the code itself when it
        // does not know it; "xx" therefore falls through and becomes "Xx".
        String name = new Locale(code).getDisplayLanguage();
        if (!name.isEmpty() && !name.equalsIgnoreCase(code)) {
            return name;
        }
        // An empty code is returned as it is, so charAt is never called on an empty string.
        return code.isEmpty() ? code : Character.toUpperCase(code.charAt(0)) + code.substring(1);
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountry(Context context) {
        // The country of the configured locale, which is empty when that locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package here, and the checked exception is rethrown as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public int getAppVersion(Context context) {
        return packageInfo(context).versionCode;
    }

    public String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public String getInstallSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // When the installer is not recorded, for example after a sideload, the system gives null,
        // and that becomes an empty string.
        return installer == null ? "" : installer;
    }

    /** A random id made on first use and kept. */
    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context, "");
        String id = prefs.getString("userId", null);
        if (id == null) {
            // Made on the first call and stored, so later calls return the same id until the app's
            // data is cleared.
            id = UUID.randomUUID().toString();
            prefs.edit().putString("userId", id).apply();
        }
        return id;
    }

    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // Any one of these build-string matches is enough to count as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }

    /** What the app server is told about the app with each request, as JSON. */
    public String buildRequest(Context context) {
        try {
            // Sends three fields: the package name, the integer version code and the country code,
            // which may be empty.
            return new JSONObject().put("package", context.getPackageName())
                    .put("version", getAppVersion(context)).put("country", getCountry(context)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request as the server's "request" parameter: Base64 of its UTF-8 bytes. */
    public String encode(String request) {
        // NO_WRAP keeps the encoded text on one line so it fits in a single parameter.
        return Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String getRequestToken() {
        // Uses the application context, so code that has no context of its own can build the
        // token.
        return encode(buildRequest(KirjatSpirit.getAppContext()));
    }
}
