/*
 * onCreate keeps the application context for getAppContext and then starts the Facebook SDK. The
 * public static fields are flags and counters that screens and helpers read and write directly.
 * Being static, they last only as long as the process and start from their defaults in every new
 * process.
 */
package audio.bible.free;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.facebook.FacebookSdk;

import java.util.UUID;

/**
 * The application: keeps the application context for code that has none of its own (receivers,
 * the provider, background tasks) and the state the screens share while the process lives.
 */
public class KirjatSpirit extends Application {

    private static Context appContext;
    /**
     * Made once when the class loads, so every caller in one process sees the same id and each new
     * process gets a new one.
     */
    private static final String sessionId = UUID.randomUUID().toString();

    public static Location lastLocation;
    public static boolean admobAdsEnabled;
    public static boolean facebookAdsEnabled;
    public static boolean appInitialized;
    public static boolean servicesInitialized;
    /** The text variant stored as "pazmpfshdBernice"; "DEFAULT" leaves texts as they are. */
    public static String textVariant = "DEFAULT";
    public static int counter;
    public static int launchCount;
    public static int backPressCount;
    public static int stopState;
    public static boolean splashOpened;
    public static boolean dwellEnabled;
    public static boolean interstitialReady;
    public static int adLoadAttempts;

    /**
     * Unlike the static fields, this lives on the application object, so it has to be read through
     * that instance rather than through the class.
     */
    private int permissionStep;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else asks for it; getAppContext returns null only if it is called
        // before this method runs.
        appContext = getApplicationContext();
        // The Facebook SDK reads its ids from the manifest; analytics and sharing need it set up.
        FacebookSdk.sdkInitialize(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the shared static counter, not a field of this object.
     */
    public int getLaunchCount() {
        return launchCount;
    }

    /** The intro slide (its title's string id) that asked for a permission last; 0 for none. */
    public int getPermissionStep() {
        return permissionStep;
    }

    public void setPermissionStep(int step) {
        permissionStep = step;
    }
}
