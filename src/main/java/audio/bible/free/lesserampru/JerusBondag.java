/*
 * Shows one Bible verse on a full-screen card with share buttons and a single ad slot below it.
 * onCreate takes the verse from intent extras, from saved state or from a random database row. It
 * then posts a runnable that sizes the verse text and picks the ad layouts from the ad container's
 * measured height. Ads come from a chain of Facebook native, AdMob native and AdMob banner loaders
 * that hand off to each other on failure and share the adAttempts counter; once it passes six,
 * each loader switches to a web banner. Share taps capture the verse layout as a JPEG and send it
 * through a chooser, asking for storage permission on older Android versions.
 */
package audio.bible.free.lesserampru;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.YamweCountr;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.swiftlegions.TrumpetPriests;

import app.reader.BibleDatabase;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import base.BaseActivity;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements PermissionCallbacks so that EasyPermissions can report the storage permission answer
 * through onPermissionsGranted and onPermissionsDenied.
 */
@SuppressWarnings({"deprecation"})
public class JerusBondag extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    // Fields of the shown verse. caption and imageKey are built from the numbers and rebuilt when
    // a new random verse is loaded. fromSource holds the "from" extra, whose value "call" changes
    // how back navigation ends.
    private String verseText, bookName, caption, imageKey, refSource, fromSource;
    private int verseNumber, chapterNumber, bookId;
    // verseTextSize is the base sp size chosen by layoutRunnable before fitting. fontSize is the
    // stored preference that onResume turns into a font scale.
    private int verseTextSize, fontSize;
    private TrumpetPriests verseTextView;
    private TextView captionView;
    // Shared by all three ad loaders. It starts at 1; failures and unavailable networks raise it
    // by one, and each loader calls loadWebBanner instead of a network once it exceeds 6.
    private int adAttempts = 1;
    // imageBackground is passed to helper.getBackgroundDrawable and saved across recreation.
    // chapterCount is only passed on to helper.openChapter.
    private int imageBackground, chapterCount;
    // A row from getRandomVerse, read by position: 0 verse number, 1 book id, 2 chapter number, 3
    // book name, 4 verse text.
    private ArrayList<String> verseList;
    private BibleDatabase verseStore;
    // useLowImage is set below Lollipop and picks the low image for the reference icon. fromCall
    // is set when the verse came from a random row, and only then does a reference tap load
    // another verse.
    private boolean useLowImage, fromCall;

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    private Context context;
    private AppCompatActivity activity;
    private RelativeLayout verseLayout;
    private LinearLayout bannerContainer, nativeAdContainer;
    private NativeAdView admobNativeView;
    private NativeAdLayout facebookAdLayout;
    private WebView webBanner;
    private NativeAd facebookNativeAd;
    private NativeAdListener facebookAdListener;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private AdView admobBanner;
    // These start at the 151 to 190 dp pair set in onCreate and are replaced by layoutRunnable.
    // The ad callbacks inflate whichever pair is current when they run.
    private int nativeAdLayoutId, nativeAdItemLayoutId;
    // Kept in a field so that onPause and onDestroy can remove it from the container's queue if it
    // has not run yet.
    private Runnable layoutRunnable;
    private MediaView adIconView, adCoverView;

    private void incrementAdAttempts() {
        adAttempts++;
    }

    // Requests a Facebook native ad only when helper reports the network available, it is enabled
    // in KirjatSpirit, and the container exists. Otherwise it counts an attempt and moves to the
    // AdMob native loader. The ad is rendered later, in onAdLoaded.
    private void loadFacebookNativeAd() {
        // Example with both networks unavailable: adAttempts goes 1 to 2 here and AdMob native
        // raises it to 3, alternating; AdMob native raises it from 6 to 7, so the next call here
        // takes the loadWebBanner branch.
        if (adAttempts <= 6) {
            if (helper.isFacebookAvailable(context) && KirjatSpirit.facebookAdsEnabled && bannerContainer != null) {
                facebookNativeAd = new NativeAd(context, getString(R.string.esamarSwine));
                facebookAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A load error is logged, counted and passed to the AdMob native loader.
                        analytics.logEvent(context, "Facebook", "Native",
                                "Error: " + adError.getErrorMessage());
                        bannerContainer.removeView(nativeAdContainer);
                        incrementAdAttempts();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        if (facebookNativeAd != null) {
                            // Clears any earlier view binding before the newly inflated views are
                            // registered below.
                            facebookNativeAd.unregisterView();
                            facebookAdLayout = findViewById(R.id.rpollsObededo);
                            facebookAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(JerusBondag.this);
                            // Inflated without attaching so that the null check can run before the
                            // explicit addView.
                            nativeAdContainer = (LinearLayout) inflater.inflate(nativeAdItemLayoutId, facebookAdLayout, false);
                            if (nativeAdContainer != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(nativeAdContainer);

                                adIconView = nativeAdContainer.findViewById(R.id.bwitneIgzk);
                                TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.wornamenExecut);
                                TextView nativeAdBody = nativeAdContainer.findViewById(R.id.ntesjpDesiro);

                                adCoverView = nativeAdContainer.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.uguaqtSuppl);

                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                LinearLayout adChoicesContainer = findViewById(R.id.drepbcIsles);
                                AdOptionsView adOptionsView = new AdOptionsView(JerusBondag.this,
                                        facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.gparabPjyf));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                // Emptied first so that repeated loads leave exactly one options
                                // icon.
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Only these four views react to clicks. The cover media view is
                                // passed separately to registerViewForInteraction.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(adIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                facebookNativeAd.registerViewForInteraction(
                                        nativeAdContainer, adCoverView, adIconView, clickableViews);
                            }
                        } else {
                            // If the ad object is gone by callback time, the slot falls back to
                            // the AdMob native loader.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            bannerContainer.removeView(nativeAdContainer);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                facebookNativeAd
                        .loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
            } else {
                incrementAdAttempts();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }

    }

    // Adds a banner sized by helper to the container before loading it. On failure it removes the
    // banner, counts an attempt and hands back to the Facebook loader, which closes the loop. When
    // AdMob is disabled, it goes to Facebook without counting.
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (KirjatSpirit.admobAdsEnabled && bannerContainer != null) {
                admobBanner = new AdView(context);
                admobBanner.setAdSize(helper.getAdSize(context, activity));
                admobBanner.setAdUnitId(context.getString(R.string.xhumblCdenf));
                bannerContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                // The last known location is added to the request only when one exists.
                if (KirjatSpirit.lastLocation != null) {
                    builder.setLocation(KirjatSpirit.lastLocation);
                }
                bannerContainer.addView(admobBanner);
                admobBanner.loadAd(builder.build());
                admobBanner.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        bannerContainer.removeView(admobBanner);
                        analytics.logEvent(context, "Admob", "Banner",
                                "Error: " + errorCode.toString());
                        incrementAdAttempts();
                        loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }
                });
            } else {
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Renders the view to a bitmap and stores it, returning the image's Uri.
     */
    private Uri captureShareImage(View view, boolean dontSave) {
        Bitmap bitmap = helper.captureView(view);
        return helper.saveImage(context, bitmap, dontSave, caption, verseText, imageKey, "", true);
    }

    // Builds the rationale dialog from string resources. requestCode carries the share target back
    // to the permission callbacks.
    private PermissionRequest buildPermissionRationale(int requestCode, String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission).setRationale(context.getString(R.string.ndavidRecon))
                .setPositiveButtonText(context.getString(R.string.fpvmsfDeliv))
                .setNegativeButtonText(context.getString(R.string.glevitesJewels)).setTheme(R.style.popupRationaleStyle).build();
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Requests an AdMob native ad. On failure it counts an attempt and falls to the banner
        // loader. When AdMob is disabled, it counts and hands to Facebook.
        if (adAttempts <= 6) {
            if (KirjatSpirit.admobAdsEnabled && bannerContainer != null) {
                // Native ads are used only in helper's native mode 1. Any other mode goes straight
                // to the banner loader without counting.
                if (helper.getNativeAdMode(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context,
                            getString(R.string.xmahathPlanks));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // && binds tighter than ||, so the API check guards only
                            // isDestroyed(), which needs API 17. isFinishing() and
                            // isChangingConfigurations() are checked on every version. An ad that
                            // arrives while the activity is going away goes to destroy() and is never
                            // shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()
                                    || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                            } else {
                                // Only the newest loaded native ad is kept in the field. The one
                                // it replaces goes through destroy() first.
                                if (admobNativeAd != null) {
                                    admobNativeAd.destroy();
                                }
                                admobNativeAd = nativeAd;
                                admobNativeView = (NativeAdView) getLayoutInflater().inflate(
                                        nativeAdLayoutId, null);
                                helper.populateNativeAdView(nativeAd, admobNativeView, true);
                                // The container is emptied so that the native view replaces
                                // whatever an earlier loader put there.
                                bannerContainer.removeAllViews();
                                bannerContainer.addView(admobNativeView);
                            }
                        }
                    });
                    // Video assets in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    if (KirjatSpirit.lastLocation != null) {
                        requestBuilder.setLocation(KirjatSpirit.lastLocation);
                    }
                    builder.withAdListener(new AdListener() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // A native failure removes the native view, counts an attempt and
                            // tries a banner next.
                            bannerContainer.removeView(admobNativeView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + adError.toString());
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }
                    }).build().loadAd(requestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdAttempts();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    // by selects the target: "fb", "wp", "ig" or "all". dontSave is true for taps and false for
    // the repeat share made from the permission callbacks.
    private void shareVerseImage(View view, boolean dontSave, String by) {
        // The storage permission is requested only up to API 28, and only on a tap (dontSave), not
        // by the share that follows the answer. The share below continues without waiting for it.
        if (dontSave && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && !EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )) {
            // indexOf encodes the target in the request code: "all" gives 12, "fb" 13, "wp" 14 and
            // "ig" 15. The permission callbacks map these back.
            EasyPermissions.requestPermissions(buildPermissionRationale(12 + Arrays.asList("all", "fb", "wp", "ig").indexOf(by), Manifest.permission.WRITE_EXTERNAL_STORAGE
            ));
        }
        // The message text carries the book, chapter, verse and verse text, so the share still
        // holds the reference when no image is attached.
        String messageBody = helper.buildShareText(
                context, "Other", bookName, String.valueOf(chapterNumber),
                String.valueOf(verseNumber), verseText);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String appName = getResources().getString(R.string.app_name);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
        // The image type is set before the package lookup below, so queryIntentActivities checks
        // for activities that take a JPEG.
        shareIntent.setType("image/jpeg");
        switch (by) {
            case "fb":
                // Facebook packages are tried in a fixed order and the first installed one is
                // used. If none is installed, no package is set and the chooser lists every
                // matching app.
                if (helper.isFacebookAvailable(context)) {
                    if (analytics != null) {
                        analytics.logEvent(context, "After", "Share image", "Facebook");
                    }
                    if (helper.isPackageInstalled(context, "com.facebook.katana")) {
                        shareIntent.setPackage("com.facebook.katana");
                    } else if (helper.isPackageInstalled(context, "com.facebook.orca")) {
                        shareIntent.setPackage("com.facebook.orca");
                    } else if (helper.isPackageInstalled(context, "com.facebook.android")) {
                        shareIntent.setPackage("com.facebook.android");
                    } else if (helper.isPackageInstalled(context, "com.facebook.lite")) {
                        shareIntent.setPackage("com.facebook.lite");
                    }
                }
                break;
            case "wp":
                // The intent is pinned to a package only when helper reports that app present.
                // Otherwise the chooser is left open to all apps.
                if (helper.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                        shareIntent.setPackage("com.whatsapp");
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;
            case "ig":
                if (helper.isInstagramAvailable(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Instagram");
                        }
                        shareIntent.setPackage("com.instagram.android");
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;
        }
        String title = getResources().getString(R.string.iconsenSight);
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
                shareIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // The view is captured only when some activity accepts the intent. With none, the type
        // drops to text/plain so that the message can still go out.
        if (resInfo.size() > 0) {
            Uri scrUri = captureShareImage(view, dontSave);
            if (scrUri != null) {
                // If captureShareImage returns null, the intent keeps the image type but carries
                // only the text.
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, scrUri);
            }
        } else {
            shareIntent.setType("text/plain");
        }
        // A missing handler is swallowed, so the tap does nothing.
        try {
            startActivity(Intent.createChooser(shareIntent, title));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // The last step of the ad chain, also chosen directly by ad type 3. For package name p, the
    // page loaded is the base URL resource followed by "a/" + p + ".banner.html".
    @SuppressLint({"SetJavaScriptEnabled", "WebViewApiAvailability"})
    private void loadWebBanner() {
        if (helper.canShowAds(context)) {
            webBanner = findViewById(R.id.abridecBacksli);
            if (webBanner != null) {
                webBanner.setVisibility(View.VISIBLE);
                // A hardware layer is used from KitKat on and a software layer below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings settings = webBanner.getSettings();
                // Third-party cookies are enabled only from Lollipop on, where this CookieManager
                // call exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webBanner, true);
                }
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                webBanner.setWebViewClient(new WebViewClient() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        // http, https and market links go to helper.openUrl, and returning true
                        // keeps the WebView from loading them. A link ending in ".banner.html" or
                        // any other scheme returns false and loads inside the banner.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://")
                                || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            helper.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });
                webBanner.loadUrl((getResources().getString(R.string.nkhcbqMarriag)) + "a/"
                        + getPackageName() + ".banner.html");
            }
        }
    }

    // The action bar's up arrow behaves exactly like back.
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // The share runs again whether permission is denied or granted. dontSave false keeps it from
    // asking a second time, and codes outside 12 to 15 do nothing.
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareVerseImage(verseLayout, false, "all");
                break;
            case 13:
                shareVerseImage(verseLayout, false, "fb");
                break;
            case 14:
                shareVerseImage(verseLayout, false, "wp");
                break;
            case 15:
                shareVerseImage(verseLayout, false, "ig");
                break;
        }
    }

    // This mirrors onPermissionsDenied: the same code-to-target mapping, with a share that does
    // not request the permission again.
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareVerseImage(verseLayout, false, "all");
                break;
            case 13:
                shareVerseImage(verseLayout, false, "fb");
                break;
            case 14:
                shareVerseImage(verseLayout, false, "wp");
                break;
            case 15:
                shareVerseImage(verseLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // When launched with from="call", call mode is cleared and finishAffinity closes this
        // task's activities. Any other launch finishes only this screen.
        if (fromSource != null && fromSource.equals("call")) {
            helper.setCallMode(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request below must come before setContentView.
        super.onCreate(savedInstanceState);

        // Request no TITLE on screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set-up context.
        context = this;
        // context and activity both alias this activity for the helper calls and the anonymous
        // listeners.
        activity = this;

        // App and service setup run only when the KirjatSpirit flags show they have not run yet in
        // this process.
        if (!KirjatSpirit.appInitialized) {
            helper.initializeApp(getApplicationContext());
        }

        if (!KirjatSpirit.servicesInitialized) {
            helper.initializeServices(context.getApplicationContext());
        }

        int contentView;
        // Lollipop and later use one layout. Older versions use another layout and set useLowImage
        // for the reference icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView = R.layout.almig_before;

        } else {
            contentView = R.layout.afrai_first;
            useLowImage = true;
        }
        setContentView(contentView);

        ActionBar actionBar = getSupportActionBar();

        helper.setupWindow(context, getWindow());

        verseLayout = findViewById(R.id.garaunEvery);
        bannerContainer = findViewById(R.id.nenhdwGod);
        verseTextView = findViewById(R.id.bhiajkDeath);
        captionView = findViewById(R.id.yrepaireTabern);
        TextView appName = findViewById(R.id.pjudaeaMerath);

        // The app-name view ends up showing the package name.
        verseTextView.setText("");
        captionView.setText("");
        appName.setText("");
        appName.setText(context.getPackageName());


        // These defaults match the 151 to 190 dp band of layoutRunnable and apply until it runs.
        nativeAdLayoutId = R.layout.gdikq_vejrh;
        nativeAdItemLayoutId = R.layout.master_therei;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null) {
            analytics.logScreenView(this, "After");
        }


        // The app's one preference store, whatever name is passed.
        SharedPreferences settings = helper.getPreferences(context, getClass().getSimpleName());
        // fontSize is read here but applied in onResume, which parses it into a scale.
        boolean purchased = settings.getBoolean("isPurchased", false);
        boolean removeBanner = settings.getBoolean("noBanner", false);
        fontSize = settings.getInt("fontSize", 0);
        KirjatSpirit.counter = 0;

        // Ads load only when helper allows them and neither noBanner nor isPurchased is set. Types
        // 0 and 1 start with Facebook, and type 0 empties the container first. Type 2 starts with
        // AdMob native, type 3 loads only the web banner, and any other value loads no ad.
        if (helper.canShowAds(context) && !removeBanner && !purchased) {
            switch (helper.getAdType(context)) {
                case 0:
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                    }
                    loadFacebookNativeAd();
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
            }
        }

        // The database is opened before any read and closed in onDestroy.
        verseStore = BibleDatabase.getInstance(context);
        verseStore.open();
        verseList = verseStore.getRandomVerse();
        chapterCount = verseStore.getChapterCount(bookId);

        // Check and retrieve Extras passed to this activity.
        Bundle extras = getIntent().getExtras();
        // There are four sources: extras with from="call" give a random verse; other extras give
        // the passed verse; no extras with saved state restore the saved verse; no extras and no
        // state give a random verse.
        if (extras != null) {
            fromSource = extras.getString("from");
            refSource = extras.getString("ref");
            if (fromSource != null && fromSource.equals("call")) {
                fromCall = true;
                // If the random row is empty, the verse fields keep their defaults: null text and
                // zero numbers.
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    // Integer.parseInt throws NumberFormatException if a stored number is not
                    // numeric.
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    imageBackground = helper.getImageBackground(context);
                    chapterCount = verseStore.getChapterCount(bookId);
                }
            } else {
                // The reference image and text are filled only in this branch. Taps on them go to
                // orebekahWhored.
                ImageView refImage = findViewById(R.id.csuffeWilde);
                TextView refText = findViewById(R.id.goppressRaise);
                if (useLowImage) {
                    refImage.setImageResource(R.drawable.ic_low_image);
                } else {
                    refImage.setImageResource(R.drawable.scorner_offeri);
                }
                refText.setText(R.string.zwithstaHidden);

                // The extras keys are the same keys that onSaveInstanceState writes.
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                imageBackground = extras.getInt("imgBg");
            }
        } else {
            // fromCall stays false here, so a reference tap after recreation changes only the
            // background.
            if (savedInstanceState != null) {
                verseText = savedInstanceState.getString("v_text");
                bookName = savedInstanceState.getString("b_name");
                verseNumber = savedInstanceState.getInt("v_number");
                chapterNumber = savedInstanceState.getInt("c_number");
                bookId = savedInstanceState.getInt("b_id");
                chapterCount = savedInstanceState.getInt("ChapQuant");
                imageBackground = savedInstanceState.getInt("imgBg");
                refSource = savedInstanceState.getString("ref");
            } else {
                // A launch with no extras and no state is treated like a call launch and may
                // replace its verse later.
                fromCall = true;
                // The query is retried once. The reads below need at least five entries in the
                // row.
                if (verseList.size() == 0) {
                    verseList = verseStore.getRandomVerse();
                }
                verseText = verseList.get(4);
                bookName = verseList.get(3);
                verseNumber = Integer.parseInt(verseList.get(0));
                chapterNumber = Integer.parseInt(verseList.get(2));
                bookId = Integer.parseInt(verseList.get(1));
                imageBackground = helper.getImageBackground(context);
                chapterCount = verseStore.getChapterCount(bookId);
            }
        }

        // The ids are joined by underscores. For example, book 1, chapter 12, verse 3 gives the
        // suffix "_1_12_3".
        imageKey = getPackageName() + "_" + bookId + "_" + chapterNumber + "_" + verseNumber;

        // The card background comes from imageBackground, which either a source above supplied or
        // helper chose.
        verseLayout.setBackground(helper.getBackgroundDrawable(context, imageBackground));

        Animation aniSlide = AnimationUtils.loadAnimation(context, R.anim.multit_league);
        verseLayout.startAnimation(aniSlide);

        // The verse is wrapped in double quotes for display. The caption joins book, chapter and
        // verse; for example, book "Genesis", chapter 1, verse 1 gives "Genesis 1:1".
        final String quotedVerse = "\"" + verseText + "\"";
        caption = bookName + " " + chapterNumber + ":" + verseNumber;

        // 15 is the base size until layoutRunnable replaces it.
        verseTextSize = 15;

        // Pick the native ad layouts and the verse text size from the container height.
        layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // This is posted rather than run directly, so the container has been laid out and
                // getHeight returns its measured size, converted to dp.
                int adHeight = helper.pxToDp(context, bannerContainer.getHeight());

                // Each height band picks a layout pair and a base size. For example, 300 dp falls
                // in the 251 to 350 band and gets size 18; 600 dp falls past 550 and gets 26.
                if (adHeight <= 150) {
                    nativeAdLayoutId = R.layout.another_obedien;
                    nativeAdItemLayoutId = R.layout.pieces_increas;
                    verseTextSize = 10;
                } else if (adHeight > 150 && adHeight <= 190) {
                    nativeAdLayoutId = R.layout.gdikq_vejrh;
                    nativeAdItemLayoutId = R.layout.master_therei;
                    verseTextSize = 14;
                } else if (adHeight > 190 && adHeight <= 250) {
                    nativeAdLayoutId = R.layout.valian_medicin;
                    nativeAdItemLayoutId = R.layout.pleade_saying;
                    verseTextSize = 16;
                } else if (adHeight > 250 && adHeight <= 350) {
                    nativeAdLayoutId = R.layout.consum_nothi;
                    nativeAdItemLayoutId = R.layout.fathe_abolis;
                    verseTextSize = 18;
                } else if (adHeight > 350 && adHeight <= 450) {
                    nativeAdLayoutId = R.layout.dwelt_rumour;
                    nativeAdItemLayoutId = R.layout.dealt_jeconia;
                    verseTextSize = 22;
                } else if ((adHeight > 450 && adHeight <= 550)) {
                    nativeAdLayoutId = R.layout.dwelt_rumour;
                    nativeAdItemLayoutId = R.layout.dealt_jeconia;
                    verseTextSize = 24;
                } else {
                    nativeAdLayoutId = R.layout.dwelt_rumour;
                    nativeAdItemLayoutId = R.layout.dealt_jeconia;
                    verseTextSize = 26;
                }

                // The base size and the quoted text go to helper.fitTextSize, and its result is
                // applied in sp.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        helper.fitTextSize(verseTextSize, quotedVerse));

                Animation verseSlide = AnimationUtils.loadAnimation(context, R.anim.multit_league);
                verseTextView.startAnimation(verseSlide);

                verseTextView.setText(quotedVerse);
                captionView.setText(caption);
            }
        };
        // Queued on the container's handler, so it runs after the first layout pass unless onPause
        // or onDestroy removes it.
        bannerContainer.post(layoutRunnable);

        // Both listeners read the fields at click time, so after orebekahWhored loads a new verse,
        // a tap opens that verse's chapter.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
        captionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    // Releases every ad object and view this screen may hold, drops the pending layout runnable
    // and closes the database under this class's simple name.
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (webBanner != null) {
            webBanner.destroy();
        }
        // Removing the runnable keeps it from touching views after destruction.
        if (bannerContainer != null) {
            if (layoutRunnable != null) {
                bannerContainer.removeCallbacks(layoutRunnable);
            }
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        // The Facebook references are nulled so that later checks in this class see them as gone.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (adIconView != null) {
            adIconView.destroy();
        }
        if (adCoverView != null) {
            adCoverView.destroy();
        }
        if (verseStore != null) {
            verseStore.close(activity.getClass().getSimpleName());
        }
    }

    // The web banner is paused only when ads are allowed, mirroring onResume. The pending layout
    // runnable is removed here as well.
    @Override
    public void onPause() {
        if (helper.canShowAds(context)) {
            if (webBanner != null) {
                webBanner.onPause();
            }
        }

        if (admobBanner != null) {
            admobBanner.pause();
        }

        if (bannerContainer != null) {
            if (layoutRunnable != null) {
                bannerContainer.removeCallbacks(layoutRunnable);
            }
        }
        super.onPause();
    }

    // Forwarding to EasyPermissions is what triggers onPermissionsGranted or onPermissionsDenied.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // The stored integer becomes the fraction digits of the scale: 0 gives 1.0, 2 gives 1.2
        // and 15 gives 1.15, while 5 and 50 both give 1.5.
        String fontSizeString = "1." + fontSize + "f";
        // Float.parseFloat accepts the trailing "f" suffix. The string parses only when fontSize
        // is zero or positive.
        float fontSizeFloat = Float.parseFloat(fontSizeString);

        helper.applyFontScale(this, getResources().getConfiguration(), fontSizeFloat);
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (helper.canShowAds(context)) {
            if (webBanner != null) {
                webBanner.onResume();
            }
        }
        super.onResume();
    }

    // These keys match the ones onCreate reads back. fromSource and fromCall are not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", imageBackground);
        outState.putString("ref", refSource);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Takes the tapped View and dispatches on its id. Each action is reached from two ids.
    public void orebekahWhored(View v) {

        switch (v.getId()) {
            case R.id.goppressRaise:
            case R.id.csuffeWilde:
                // Each reference tap fetches a new background from helper and replays the slide
                // animation.
                verseLayout.setBackground(helper.getBackgroundDrawable(context, helper.getImageBackground(context)));

                Animation aniSlide = AnimationUtils.loadAnimation(context, R.anim.multit_league);
                verseLayout.startAnimation(aniSlide);

                // Only random verses are replaced. A verse passed in through extras stays on
                // screen.
                if (fromCall) {
                    verseList = verseStore.getRandomVerse();
                    if (verseList.size() > 0) {
                        verseText = verseList.get(4);
                        bookName = verseList.get(3);
                        verseNumber = Integer.parseInt(verseList.get(0));
                        chapterNumber = Integer.parseInt(verseList.get(2));
                        bookId = Integer.parseInt(verseList.get(1));
                        chapterCount = verseStore.getChapterCount(bookId);
                        // imageKey and caption are rebuilt, so a later share saves and labels the
                        // new verse.
                        imageKey = getPackageName() + "_" + bookId + "_" + chapterNumber + "_" + verseNumber;

                        caption = bookName + " " + chapterNumber + ":" + verseNumber;
                        captionView.setText(caption);
                        // Unlike layoutRunnable, this sets the text without quotes and keeps the
                        // current text size.
                        verseTextView.setText(verseText);
                    }
                }
                break;
            // Share taps pass dontSave true, so on API 28 and below they may request the storage
            // permission first.
            case R.id.fspreaAthali:
            case R.id.vthreshoLivin:
                shareVerseImage(verseLayout, true, "fb");
                break;
            case R.id.nzalmunWander:
            case R.id.pixkCabjy:
                shareVerseImage(verseLayout, true, "wp");
                break;
            case R.id.xdesireZfrik:
            case R.id.munyfFxru:
                shareVerseImage(verseLayout, true, "all");
                break;
            case R.id.vrphqtCalled:
            case R.id.ohorimsBethc:
                shareVerseImage(verseLayout, true, "ig");
                break;
            // Opens the YamweCountr screen.
            case R.id.yqfivCorru:
            case R.id.gizgmCxj:
                startActivity(new Intent(this, YamweCountr.class));
                break;
        }
    }
}
