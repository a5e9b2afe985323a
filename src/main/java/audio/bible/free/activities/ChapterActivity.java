/*
 * Shows one chapter of a book as a scrolling list of verses and lets the reader color-mark verses,
 * favorite them, open notes, copy or share them, search within the chapter, hear it read aloud and
 * step to neighbouring chapters. Rows reach the VerseAdapter from createAdapter through the loader
 * with ID 112, and marks, favorites, option toggles and incoming intents all restart that loader
 * so every row is rebound from fresh data. Speech runs on one static TextToSpeech engine that
 * initTts builds lazily and that then calls speakChapter or speakVerse, while pause, stop, back
 * and destroy stop or release it. Ads are tried as a waterfall between a Facebook native banner,
 * an AdMob native or banner ad and a WebView banner, bounded by the failure counter adFailures.
 */
package audio.bible.free.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseAdapter;
import audio.bible.free.KirjatSpirit;
import audio.bible.free.YamweCountr;
import audio.bible.free.R;
import audio.bible.free.lesserampru.GathereNeighb;
import audio.bible.free.lesserampru.JerusBondag;
import audio.bible.free.lesserampru.MordecaShould;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.swiftlegions.InheriCaesars;
import audio.bible.free.swiftlegions.ThrougFaces;
import base.BaseActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.reader.BibleDatabase;
import app.reader.ChapterLinkMovement;
import app.reader.SwipeTouchListener;

import app.chapters.ChapterPicker;
import app.chapters.FontManager;
import app.chapters.NotesManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

/**
 * Serves as its own search listener and loader callbacks: typed search text drives the adapter's
 * filter, and the loader fills the adapter with the chapter's rows.
 */
public class ChapterActivity extends BaseActivity
    implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Spinner shown while the speech engine starts; each initTts call creates a new one, and the
   * engine callbacks or onDestroy dismiss it.
   */
  private ProgressDialog progressDialog;
  /**
   * Color and action sheet for one verse. Pause, resume, chapter navigation and every sheet button
   * dismiss it and set it back to null, so at most one is open at a time.
   */
  private BottomSheetDialog bottomSheet;
  private Dialog exitDialog;
  /**
   * Most of these come from the launching intent or preferences in onCreate. speakIndex is the
   * cursor row where chapter reading resumes and speakCount is the row count of the last cursor
   * read aloud. bookIndex is the database's index for bookId, looked up once in onCreate and used
   * for headings, commentary and notes.
   */
  private int verseTextColor, fontSize, backgroundColor, accentColor, nightMode, bookId, chapter, targetVerse,
      fromDaily, bookCount, chapterCount, speakIndex, speakCount, imageBackground, textSecondaryColor,
      noteTextColor, bookIndex = 0;
  /**
   * ttsLanguage and ttsVoices are read from preferences on every initTts call and are applied
   * inside the engine's onInit callback.
   */
  private String ttsLanguage, ttsVoices, bookName;
  /**
   * searching is true while the search view is expanded or a query is active, and while it holds
   * speakChapter and speakVerse refuse to read. The three *Changed flags record that a helper
   * dialog was opened, so onPause, onStop and onDestroy close or release that helper only in that
   * case.
   */
  private boolean searching, showComments, showNotes, showNumbers, fontChanged, chaptersChanged, notesChanged;
  /**
   * Rate and pitch handed to the engine, derived from stored tenths in initTts.
   */
  private double speechRate, speechPitch;
  private ListView verseList;
  private VerseAdapter adapter;
  private BibleDatabase database;
  private Context context;
  private ViewGroup rootView;
  private TextView emptyView, chapterTitle;
  /**
   * Holder of the row that getView bound last; onDestroy drops it.
   */
  private VerseAdapter.ViewHolder holder;
  /**
   * Preference store used for display flags, night mode, last chapter read and the verse data
   * handed to the bottom sheet.
   */
  private SharedPreferences prefs;
  private WebView webView;
  private LinearLayout adContainer, controlsLayout, nativeAdContent;
  private NativeAdLayout nativeAdLayout;
  private AdView admobBanner;
  private NativeBannerAd nativeBannerAd;
  private NativeAdView nativeAdView;
  private NativeAd admobNativeAd;
  /**
   * Static, so every instance of this activity shares one engine, and releasing it in one instance
   * releases it for all. ttsReady tells of that shared engine, so it is static too.
   */
  private static SoftReference<TextToSpeech> speechRef;
  /**
   * Set only by a successful onInit; releaseTts and speech errors clear it, and listen requests
   * use it to choose between speaking at once and building the engine first.
   */
  private static boolean ttsReady = false;
  /**
   * Counts ad load failures across the waterfall. Each loader checks the count is at most 6 before
   * trying its network. Starting from 1, six recorded failures raise it to 7, and from then on any
   * loader falls through to loadWebBanner.
   */
  private int adFailures = 1;
  private UtteranceProgressListener speechListener;
  /**
   * The same object as context, kept as an AppCompatActivity for LoaderManager calls and finishing
   * checks before dialogs are shown.
   */
  private androidx.appcompat.app.AppCompatActivity activity;
  /**
   * Full-screen overlay with a spinner, added over the content in onCreate and hidden when the
   * loader delivers rows.
   */
  private RelativeLayout loadingLayout;
  private final Analytics analytics = Analytics.INSTANCE;
  private final AppHelper utils = AppHelper.INSTANCE;
  private ImageView soundButton, commentsButton, numbersButton, notesButton;
  /**
   * Last cursor taken from the adapter by getView, item clicks or the context menu. onDestroy
   * closes it unless the activity is only being recreated for a configuration change.
   */
  private Cursor currentCursor;
  private Menu menu;
  /**
   * Delayed snackbar posted by onNewIntent, kept so onPause and onDestroy can remove it before it
   * runs on a screen that is going away.
   */
  private Runnable pendingRunnable;
  /**
   * Posts and removes pendingRunnable; it is created during construction on the thread that builds
   * the activity.
   */
  private final SafeHandler handler = new SafeHandler(this);
  public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
  };

  // Adapter columns and view IDs
  private final String[] columns = {"numero", "texto"};
  /**
   * Entry i of columns is bound to the view with entry i of viewIds, so the numero column fills
   * R.id.jfishhoProfi and the texto column fills R.id.itahtimhMelchiz.
   */
  private final int[] viewIds = {R.id.jfishhoProfi, R.id.itahtimhMelchiz};

  /**
   * Stops and shuts down the shared engine and drops the reference. ttsReady goes back to false,
   * and the sound button returns to its idle tint.
   */
  private void releaseTts() {
    // stop ends any utterance that is still playing before shutdown. After shutdown the engine can
    // no longer be used, which is why the reference is dropped and initTts must build a new one.
    if (speechRef != null) {
      if (speechRef.get() != null) {
        speechRef.get().stop();
        speechRef.get().shutdown();
        speechRef = null;
      }
    }
    // Cleared even when no engine existed, so the next listen request goes through initTts instead
    // of speaking on an engine that is gone.
    ttsReady = false;
    if (speechListener != null) {
      speechListener = null;
    }
    if (soundButton != null) {
      soundButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
    }
  }

  /**
   * Handler created with the looper of the constructing thread; it is used only to post and remove
   * pendingRunnable.
   */
  private static class SafeHandler extends Handler {
    public SafeHandler(ChapterActivity activity) {
      new WeakReference<>(activity);
    }
  }

  @SuppressLint("InflateParams")
  private void loadAdmobNative() {
    if (adFailures <= 6) {
      if (KirjatSpirit.admobAdsEnabled && adContainer != null) {
        int adFormat = utils.getNativeAdMode(context);
        if (adFormat == 1) {
          com.google.android.gms.ads.AdLoader.Builder adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, getString(R.string.gslightlHoles));
          adLoader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
              // A native ad that arrives after the screen was destroyed, while it is finishing or
              // while it is being recreated is destroyed at once instead of being attached to
              // views that are going away.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                  unifiedNativeAd.destroy();
                  return;
                }
              }
              if (isFinishing() || isChangingConfigurations()) {
                unifiedNativeAd.destroy();
                return;
              }
              // Only one native ad is held, so the previous one is destroyed before the reference
              // moves to the new ad.
              if (admobNativeAd != null) {
                admobNativeAd.destroy();
              }
              admobNativeAd = unifiedNativeAd;
              nativeAdView =
                  (NativeAdView) getLayoutInflater().inflate(R.layout.altar_throa, null);
              // Assign native ad object to the native view.
              utils.populateNativeAdView(unifiedNativeAd, nativeAdView,
                  false);
              // The container is emptied first, so repeated loads never stack ad views.
              adContainer.removeAllViews();
              adContainer.addView(nativeAdView);
            }
          });
          // Video inside the native ad starts muted.
          VideoOptions adOptions = new VideoOptions.Builder().setStartMuted(true).build();
          adLoader.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(adOptions).build());
          com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
          // The last known location kept in KirjatSpirit is added to the request only when one
          // exists.
          Location i = KirjatSpirit.lastLocation;
          if (i != null) {
            builder.setLocation(i);
          }
          com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
              analytics.logEvent(context, "Admob", "Native", "Closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
              // A failed native load removes its view, counts one failure and falls back to the
              // AdMob banner, whose own failure leads back to the Facebook step.
              adContainer.removeView(nativeAdView);
              analytics.logEvent(context, "Admob", "Native",
                  "Error: " + errorCode.toString());
              recordAdFailure();
              loadAdmobBanner();
            }

            @Override
            public void onAdClicked() {
              analytics.logEvent(context, "Admob", "Native", "Click");
            }
          };
          adLoader.withAdListener(adListener).build().loadAd(builder.build());
        } else {
          loadAdmobBanner();
        }
      } else {
        recordAdFailure();
        loadFacebookNative();
      }
    } else {
      loadWebBanner();
    }
  }

  /**
   * Builds a new speech engine. Once the engine reports SUCCESS, applies language, pitch, rate and
   * an optional saved voice from preferences, then runs the request that caused the call: mode 1
   * reads the adapter's chapter, mode 2 reads the given verse text and number, and any other mode
   * only closes the spinner. Engine creation is asynchronous, so the speaking happens inside
   * onInit, not after the constructor returns.
   */
  private void initTts(final int mode, final String text, final String number) {
    // An engine from an earlier try is shut down before the new one replaces it.
    releaseTts();
    progressDialog = new ProgressDialog(context);
    // An empty or null number marks a whole-chapter request, since the chapter callers pass empty
    // strings, and selects the first title; a verse number selects the second.
    if (number == null || number.equals("")) {
      progressDialog.setTitle(getResources().getString(R.string.tsamueShaphan));
    } else {
      progressDialog
          .setTitle(getResources().getString(R.string.gnourisThrough));
    }
    progressDialog.setMessage(
        getResources().getString(R.string.jztbiTheatre));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setCancelable(true);
    // The dialog is shown only while the activity is not finishing, so no window is attached to a
    // screen that is closing.
    if (activity != null) {
      if (!activity.isFinishing()) {
        progressDialog.show();
      }
    }
    // Preferences are read on every init, so changes made in settings take effect the next time
    // the engine is built.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    ttsLanguage = prefs.getString("pref_audio_lang", getString(R.string.fashtarExcuse));
    ttsVoices = prefs.getString("pref_audio_voices", null);
    speechRate = prefs.getInt("pref_audio_speed", 0);
    speechPitch = prefs.getInt("pref_audio_voice", 0);
    // Stored values are tenths, and 0 means unset and selects the defaults. For example a stored
    // speed of 15 gives a rate of 1.5, while 0 gives 1.1; a stored voice value of 0 gives a pitch
    // of 0.8.
    speechRate = speechRate == 0 ? 1.1 : (float) speechRate / 10;
    speechPitch = speechPitch == 0 ? 0.8 : (float) speechPitch / 10;

    // The engine is built with the application context so it does not hold on to this activity. It
    // is reachable only through a SoftReference, so every use checks both the reference and get()
    // for null.
    speechRef = new SoftReference<>(
        new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
          @Override
          public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
              try {
                if (speechRef != null) {
                  if (speechRef.get() != null) {
                    // ttsLanguage is used as a bare language code, so no country part is set here.
                    Locale locale = new Locale(ttsLanguage);
                    speechRef.get().setLanguage(locale);
                    speechRef.get().setPitch((float) speechPitch);
                    speechRef.get().setSpeechRate((float) speechRate);
                  }
                }
                // A saved voice is a semicolon-separated record:
                // name;language_country;quality;latency;requiresNetwork;[feature,feature]. For
                // example v1;en_US;400;200;false;[a,b] gives a Voice named v1 for locale en_US
                // with quality 400, latency 200, no network and the features a and b. setVoice
                // exists only from API 21 on, and a record without a semicolon is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                    ttsVoices != null && ttsVoices.contains(";")) {
                  String[] s1 = ttsVoices.split(";");
                  String[] s2 = s1[1].split("_");
                  // The first and last characters of the sixth field are dropped before splitting
                  // on commas, which removes the surrounding brackets.
                  String[] s3 = s1[5].substring(1, s1[5].length() - 1).split(",");
                  Set<String> list = new HashSet<>(Arrays.asList(s3));
                  // "female" contains "male", so it is checked first
                  if (s1[0].contains("female")) {
                    list.add("female");
                  } else if (s1[0].contains("male")) {
                    list.add("male");
                  }
                  // The second field must hold both a language and a country joined by an
                  // underscore, and fields three and four must be integers, or the Voice cannot be
                  // built.
                  Voice voice = new Voice(s1[0], new Locale(s2[0], s2[1]),
                      Integer.parseInt(s1[2]), Integer.parseInt(s1[3]),
                      Boolean.parseBoolean(s1[4]), list);
                  if (speechRef != null) {
                    if (speechRef.get() != null) {
                      speechRef.get().setVoice(voice);
                    }
                  }
                }
                // Set only after configuration succeeds. Later listen requests then skip initTts
                // and speak straight away on the same engine.
                ttsReady = true;
                // The mode chosen by the caller decides what is read now that the engine is ready.
                if (mode == 1) {
                  speakChapter(adapter.getCursor());
                } else if (mode == 2) {
                  speakVerse(text, number);
                } else {
                  progressDialog.dismiss();
                }
              } catch (NullPointerException ignored) {
              }
            } else if (status == TextToSpeech.ERROR) {
              // An init error leaves ttsReady false, closes the spinner and shows the first entry
              // of sconcubiStone, so the next request tries to build an engine again.
              ttsReady = false;
              progressDialog.dismiss();
              Toast.makeText(activity,
                  getResources().getStringArray(R.array.sconcubiStone)[0],
                  Toast.LENGTH_LONG).show();
            }
          }
        }, "com.google.android.tts"));
    if (speechRef != null) {
      if (speechRef.get() != null) {
        // The listener updates the sound button tint and speakIndex. Its callbacks do not run on
        // the UI thread, which is why the tint change is posted to the list instead of being
        // applied directly.
        speechListener = new UtteranceProgressListener() {
          @Override
          public void onDone(String utteranceId) {
            progressDialog.dismiss();
            // The end test runs for every finished utterance. Once "Chapter" utterances have
            // raised speakIndex to speakCount, the next finished one, the trailing silence, resets
            // the tint and speakIndex, and a single verse ends as soon as its "Verse" utterance
            // completes. Example: three rows give speakCount 3; after the third verse speakIndex
            // is 3, and the silence that follows ends the reading.
            if (speakIndex == speakCount || utteranceId.equals("Verse")) {
              verseList.post(new Runnable() {
                @Override
                public void run() {
                  try {
                    soundButton
                        .setColorFilter(getResources().getColor(R.color.gparabPjyf));
                  } catch (Exception ignored) {
                  }
                }
              });
              speakIndex = 0;
            } else if (utteranceId.equals("Chapter")) {
              // Only verse texts count, so speakIndex follows the rows read.
              speakIndex++;
            }
          }

          @Override
          public void onError(String utteranceId) {
            // A speech error resets the reading position and marks the engine as not ready, so the
            // next listen request builds a fresh engine.
            speakIndex = 0;
            ttsReady = false;
            progressDialog.dismiss();
            Toast.makeText(activity, getResources().getStringArray(R.array.sconcubiStone)[0],
                Toast.LENGTH_LONG).show();
          }

          @Override
          public void onStart(String utteranceId) {
            // Any utterance starting shows that the engine is working, so the spinner closes here.
            progressDialog.dismiss();
          }

          @Override
          public void onRangeStart(String utteranceId, int start, int end, int frame) {
            // Range progress closes the spinner too, on engines that report word ranges.
            progressDialog.dismiss();
          }
        };
        speechRef.get().setOnUtteranceProgressListener(speechListener);
      }
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void loadWebBanner() {
    if (utils.isOnline(this)) {
      webView = findViewById(R.id.mrephidiThrown);
      if (webView != null) {
        webView.setVisibility(View.VISIBLE);
        // Hardware layers from API 19 on, software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
          webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Scripts, automatic pop-ups, DOM storage and multiple windows are enabled for the banner
        // page, and third-party cookies are accepted from API 21 on.
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          CookieManager cookieManager = CookieManager.getInstance();
          cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links stay inside the WebView when they are null, use any other scheme or end in
            // .banner.html. Other http, https and market links go to openUrl, and returning true
            // stops the WebView from loading them itself; a market link, for instance, always
            // opens outside.
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://") ||
                url.startsWith("market://")) || url.endsWith(".banner.html")) {
              return false;
            }
            utils.openUrl(context, url);
            return true;
          }
        });
        webView.loadUrl(
            getResources().getString(R.string.nkhcbqMarriag) + "a/" + getPackageName() +
                ".banner.html");
      }
    }
  }

  /**
   * Flips one display option (1 comments, 2 notes, 3 numbers), saves it, and updates the bottom
   * button tint and the matching menu title. It then rebuilds the adapter with the current flags
   * and restarts loader 112 so every row is bound again. Any other value changes no flag but still
   * rebuilds.
   */
  private void toggleOption(int t) {
    // The empty view is hidden first so it does not linger over the rebuilt list.
    emptyView.setVisibility(View.GONE);
    MenuItem c = null, n = null, m = null;
    // Menu items stay null until onCreateOptionsMenu has stored the menu, so titles change only
    // once they exist.
    if (menu != null) {
      c = menu.findItem(R.id.comen);
      n = menu.findItem(R.id.note);
      m = menu.findItem(R.id.numbers);
    }
    switch (t) {
      case 1:
        // The gparabPjyf tint marks an option as on and celectioQhfkw as off, the same pair
        // onCreate uses for the starting state.
        if (showComments) {
          showComments = false;
          commentsButton.setColorFilter(getResources().getColor(R.color.celectioQhfkw));
          if (c != null) {
            c.setTitle(getResources().getString(R.string.yhebroPorch));
          }
        } else {
          showComments = true;
          commentsButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
          if (c != null) {
            c.setTitle(getResources().getString(R.string.uplasterItalia));
          }
        }
        // apply writes the flag in the background, and onCreate reads it again on the next launch.
        prefs.edit().putBoolean("showComments", showComments).apply();
        break;
      case 2:
        // Notes can be switched only while getNotes() returns rows. Otherwise a snackbar appears
        // and the flag keeps its value.
        if (database.getNotes().getCount() == 0) {
          utils.showSnackbar(context, rootView,
              String.valueOf(getResources().getText(R.string.eeffectSecret)), "LONG", 2);
        } else {
          if (showNotes) {
            showNotes = false;
            notesButton.setColorFilter(getResources().getColor(R.color.celectioQhfkw));
            if (n != null) {
              n.setTitle(getResources().getString(R.string.kelderDviby));
            }
          } else {
            showNotes = true;
            notesButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
            if (n != null) {
              n.setTitle(getResources().getString(R.string.wheathenHaberge));
            }
          }
          prefs.edit().putBoolean("showNotes", showNotes).apply();
        }
        break;
      case 3:
        if (showNumbers) {
          showNumbers = false;
          numbersButton.setColorFilter(getResources().getColor(R.color.celectioQhfkw));
          if (m != null) {
            m.setTitle(getResources().getString(R.string.jforefFavoure));
          }
        } else {
          showNumbers = true;
          numbersButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
          if (m != null) {
            m.setTitle(getResources().getString(R.string.lmeditatPreven));
          }
        }
        prefs.edit().putBoolean("showNumbers", showNumbers).apply();
        break;
      default:
        break;
    }
    // A new adapter is needed because createAdapter captures the flags as final parameters. It
    // starts without a cursor, so the loader restart is what refills it.
    adapter = createAdapter(showComments, showNotes, showNumbers);
    verseList.setAdapter(adapter);
    LoaderManager.getInstance(activity).restartLoader(112, null, this);
    utils.scrollListTo(verseList, 650);
    adapter.notifyDataSetChanged();
  }

  private void recordAdFailure() {
    // The only writer of adFailures; the budget test at the top of each ad loader reads it.
    adFailures++;
  }

  /**
   * Params map for the HashMap forms of speak and playSilence. The utterance ID is what the
   * progress listener receives, so "Chapter", "Verse", "Header" and "Silence" let onDone tell the
   * parts apart.
   */
  private HashMap<String, String> utteranceParams(String utteranceId) {
    HashMap<String, String> params = new HashMap<>();
    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
    return params;
  }

  /**
   * Stops playback but keeps the engine and ttsReady, so the next listen request speaks without
   * rebuilding. speakIndex keeps its value, so chapter reading later resumes at that row.
   */
  private void stopSpeaking() {
    if (speechRef != null) {
      if (speechRef.get() != null) {
        speechRef.get().stop();
      }
    }
  }

  /**
   * Facebook step of the ad waterfall. With budget left, the Audience Network available, Facebook
   * ads enabled and a container, it loads a native banner ad; on error it removes its content,
   * counts a failure and passes to loadAdmobNative. When any of those conditions fails it counts a
   * failure and goes to AdMob directly, and with no budget left it shows the WebView banner.
   */
  private void loadFacebookNative() {
    if (adFailures <= 6) {
      if (utils.isFacebookAvailable(this) && KirjatSpirit.facebookAdsEnabled && adContainer != null) {
        nativeBannerAd = new NativeBannerAd(context, getString(R.string.esamarSwine));
        NativeAdListener nativeAdListener = new NativeAdListener() {

          @Override
          public void onMediaDownloaded(Ad ad) {
          }

          @Override
          public void onError(Ad ad, AdError adError) {
            analytics.logEvent(context, "Facebook", "Native",
                "Error: " + adError.getErrorMessage());
            adContainer.removeView(nativeAdContent);
            recordAdFailure();
            loadAdmobNative();
          }

          @Override
          public void onAdLoaded(Ad ad) {
            // A load event with no ad object is logged and sent on to AdMob, and no failure is
            // counted for it.
            if (nativeBannerAd == null) {
              analytics.logEvent(context, "Facebook", "Native",
                  "Error: null onAdLoaded");
              adContainer.removeView(nativeAdContent);
              loadAdmobNative();
              return;
            }
            // Any earlier registration is dropped before the ad is bound to freshly inflated
            // views.
            nativeBannerAd.unregisterView();
            nativeAdLayout = findViewById(R.id.rpollsObededo);
            nativeAdLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
            // Inflated with attachToRoot false and added to the layout once, after the null check.
            nativeAdContent = (LinearLayout) inflater
                .inflate(R.layout.theirs_fmnkr, nativeAdLayout, false);
            if (nativeAdContent == null || nativeAdLayout == null) {
              return;
            }
            nativeAdLayout.addView(nativeAdContent);
            MediaView nativeAdMedia = nativeAdContent.findViewById(R.id.bwitneIgzk);
            TextView nativeAdTitle = nativeAdContent.findViewById(R.id.wornamenExecut);
            TextView nativeAdBody = nativeAdContent.findViewById(R.id.ntesjpDesiro);
            Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.uguaqtSuppl);
            nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
            nativeAdBody.setText(nativeBannerAd.getAdBodyText());
            nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
            LinearLayout adChoicesContainer = findViewById(R.id.drepbcIsles);
            // The ad-choices icon is rebuilt on each load into drepbcIsles, replacing any earlier
            // one.
            AdOptionsView adOptionsView =
                new AdOptionsView(ChapterActivity.this, nativeBannerAd, nativeAdLayout);
            adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.gparabPjyf));
            adOptionsView.setSingleIcon(true);
            adOptionsView.setIconSizeDp(14);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            // The media view, title, body and call-to-action are all registered, so a tap on any
            // of them counts as an ad click.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdCallToAction);
            nativeBannerAd.registerViewForInteraction(nativeAdContent, nativeAdMedia, clickableViews);
          }

          @Override
          public void onAdClicked(Ad ad) {
            analytics.logEvent(context, "Facebook", "Native", "Click");
          }

          @Override
          public void onLoggingImpression(Ad ad) {
          }
        };
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
      } else {
        recordAdFailure();
        loadAdmobNative();
      }
    } else {
      loadWebBanner();
    }
  }

  /**
   * Queues the chapter from speakIndex onward. Starting from the first row, it first queues the
   * book and chapter title and a 1000 ms pause; then, for each row, its heading when one exists
   * with 900 ms, and its text with 800 ms. Every call uses QUEUE_ADD, so items join whatever is
   * already queued instead of cutting it off.
   */
  private void speakChapter(final Cursor cursor) {
    if (analytics != null) {
      // The event is logged even when reading is refused below.
      analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapter);
    }
    // Reading is refused while the engine is not ready or while a search may be showing only part
    // of the chapter; the toast shows the first entry of sconcubiStone.
    if (!ttsReady || searching) {
      Toast.makeText(activity, getResources().getStringArray(R.array.sconcubiStone)[0],
          Toast.LENGTH_LONG).show();
      return;
    }
    if (speechRef == null || speechRef.get() == null) {
      return;
    }
    HashMap<String, String> uI = utteranceParams("Chapter");
    HashMap<String, String> uB = utteranceParams("Header");
    HashMap<String, String> uS = utteranceParams("Silence");
    if (utils.shouldShowTtsHint(context)) {
      utils.showSnackbar(
          context, rootView, String.valueOf(getResources().getText(R.string.pwithMordec)),
          "SHORT", 4);
    }
    // The button takes the verse text color while speaking; the listener sets it back to
    // gparabPjyf when reading ends.
    soundButton.setColorFilter(getResources().getColor(R.color.vsatisfJewry));
    // Only a fresh start announces the title; after a stop, reading resumes at the saved row
    // without repeating it.
    if (speakIndex == 0) {
      speechRef.get().speak(bookName + " " + chapter, TextToSpeech.QUEUE_ADD, uB);
      speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, uS);
    }
    // If the cursor is missing or closed at this point, the title may already be queued and
    // reading ends after it.
    if (cursor == null || cursor.isClosed()) return;
    // speakCount is the value onDone compares speakIndex with to detect the end.
    speakCount = cursor.getCount();
    if (cursor.moveToPosition(speakIndex)) {
      do {
        // numero is stored as text and is parsed to look up the heading, so a value that is not a
        // whole number throws here.
        int verse = Integer.parseInt(
            cursor.getString(cursor.getColumnIndexOrThrow("numero")));
        String header = database.getHeading(bookIndex, chapter, verse);
        if (header != null && !header.equals("")) {
          // Headings are queued with null params, so they carry no utterance ID and leave
          // speakIndex alone.
          speechRef.get().speak(header, TextToSpeech.QUEUE_ADD, null);
          speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, uS);
        }
        String text = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
        if (text != null && !text.equals("")) {
          speechRef.get().speak(text, TextToSpeech.QUEUE_ADD, uI);
          speechRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, uS);
        }
      } while (cursor.moveToNext());
    }
  }

  /**
   * AdMob banner step. The banner is sized by getAdSize for this activity, added to the centred
   * container and loaded. A failure removes it, counts once and goes to loadFacebookNative. With
   * AdMob off or no container it goes to Facebook without counting, and once the budget is spent
   * to the WebView banner.
   */
  private void loadAdmobBanner() {
    if (adFailures <= 6) {
      if (KirjatSpirit.admobAdsEnabled && adContainer != null) {
        admobBanner = new AdView(context);
        admobBanner.setAdSize(utils.getAdSize(context, activity));
        admobBanner.setAdUnitId(getString(R.string.xhumblCdenf));
        adContainer.setGravity(Gravity.CENTER);
        com.google.android.gms.ads.AdRequest.Builder adRequest = new com.google.android.gms.ads.AdRequest.Builder();
        Location i = KirjatSpirit.lastLocation;
        if (i != null) {
          adRequest.setLocation(i);
        }
        // The banner joins the container before it loads, so the container shows it as soon as
        // content arrives.
        adContainer.addView(admobBanner);
        admobBanner.loadAd(adRequest.build());
        admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
          @Override
          public void onAdClicked() {
            analytics.logEvent(context, "Admob", "Banner", "Click");
          }

          @Override
          public void onAdClosed() {
            analytics.logEvent(context, "Admob", "Banner", "Closed");
          }

          @Override
          public void onAdFailedToLoad(LoadAdError adError) {
            adContainer.removeView(admobBanner);
            analytics.logEvent(context, "Admob", "Banner", "Error: " + adError.toString());
            recordAdFailure();
            loadFacebookNative();
          }

          @Override
          public void onAdLoaded() {
          }

          @Override
          public void onAdOpened() {
          }
        });
      } else {
        loadFacebookNative();
      }
    } else {
      loadWebBanner();
    }
  }

  /**
   * Opens the sheet of colors and verse actions for one row. The work runs through runOnUiThread,
   * which runs it at once when already on the UI thread.
   */
  public void showColorSheet(final String verId, final int verPos, final int priorColor, final String mVerse, final String verseText) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The sheet's buttons reach btrulyPutti with only a View, so the verse data is handed
        // over through these preference keys.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verId);
        editor.putInt("ver_position_color", verPos);
        editor.putInt("ver_prior_color", priorColor);
        editor.putString("ver_number", mVerse);
        editor.putString("ver_text", verseText);
        editor.apply();
        // The sheet layout depends on API level: priest_unders from API 21 on, theref_ramot below
        // it.
        int layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          layout = R.layout.priest_unders;
        } else {
          layout = R.layout.theref_ramot;
        }
        View sheetView = getLayoutInflater().inflate(layout, null);
        bottomSheet = new BottomSheetDialog(ChapterActivity.this);
        bottomSheet.setContentView(sheetView);
        // Shown only while the activity is not finishing.
        if (activity != null) {
          if (!activity.isFinishing()) {
            bottomSheet.show();
          }
        }
      }
    });
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // Hides the loading overlay and hands the new cursor to the adapter. swapCursor returns the
    // old cursor without closing it, because the loader owns the cursors it delivers.
    loadingLayout.setVisibility(View.INVISIBLE);
    if (cursor != null) {
      adapter.swapCursor(cursor);
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The up arrow acts exactly like back, including the speech release and the exit-dialog
    // counter.
    onBackPressed();
    return true;
  }

  /**
   * Click handler for every button in the bottom sheet. It takes all verse data from the
   * preference keys set by showColorSheet. Color buttons set the mark; the favorite, note, share,
   * copy and image buttons act on the verse, and icon and text buttons for one action do the same
   * thing. At the end the view is selected and loader 112 restarts so the list shows the change.
   */
  public void btrulyPutti(View view) {
    String txt;
    String verseNumber;
    // The sheet is closed first, so it is gone whatever the button then does.
    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }
    // When no sheet has stored data the defaults apply: verse ID "1", number "1", empty text, row
    // 0, and the page background as the prior color.
    String verseId = prefs.getString("ver_id_color", "1");
    verseNumber = prefs.getString("ver_number", "1");
    txt = prefs.getString("ver_text", "");
    int position = prefs.getInt("ver_position_color", 0);
    int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
    // The row view is found from the saved list position so the color fade can run on it.
    View verseView = utils.getViewAtPosition(position, verseList);
    // Built once in the "Other" format and used by both share buttons.
    String FB_TEXT = utils.buildShareText(context,
        "Other", bookName, String.valueOf(chapter), verseNumber,
        txt);
    // For each color, a successful setMark fades the row from its prior color to the new one
    // over 300 ms and shows a snackbar. Otherwise the row fades back to the prior color.
    if (view.getId() == R.id.gray) {
      // Example: tapping gray on a row whose prior color is the page background fades it from that
      // color to SoftGray over 300 ms and shows hmemoriSzgcp when setMark returns true; when it
      // returns false the row fades from SoftGray back to the page background.
      if (database.setMark(verseId,
          utils.getColorKey("SoftGray"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftGray"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftGray"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.blue) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftBlue"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftBlue"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftBlue"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.marineblue) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftMarineblue"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftMarineblue"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftMarineblue"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.skyblue) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftSkyblue"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftSkyblue"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftSkyblue"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.pink) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftPink"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftPink"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftPink"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.yellow) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftYellow"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftYellow"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftYellow"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.orange) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftOrange"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftOrange"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftOrange"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.brown) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftBrown"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftBrown"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftBrown"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.violet) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftViolet"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftViolet"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftViolet"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.green) {
      if (database.setMark(verseId,
          utils.getColorKey("SoftGreen"))) {
        utils.animateColor(context, verseView, priorColor,
            utils.colorByName(context, "SoftGreen"), 300,
            fromDaily);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",
            3);
      } else {
        utils.animateColor(context, verseView,
            utils.colorByName(context, "SoftGreen"),
            priorColor, 300, fromDaily);
      }
    } else if (view.getId() == R.id.qdistuDagon) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
      }
      // The result of toggleFavorite picks one of two snackbar texts; the long-press menu uses the
      // same pair in the opposite test order.
      if (!database.toggleFavorite(verseId)) {
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.iumofbKnowle)), "SHORT", 1);
      } else {
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.ddedicatFinall)), "SHORT", 1);
      }
    } else if (view.getId() == R.id.txt_favorites) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
      }
      if (!database.toggleFavorite(verseId)) {
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.iumofbKnowle)), "SHORT", 1);
      } else {
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.ddedicatFinall)), "SHORT", 1);
      }
    } else if (view.getId() == R.id.tboastiDismaye) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
      }
      // The verse ID is parsed to an int for openNote, and notesChanged makes onDestroy release
      // NotesManager.
      NotesManager.INSTANCE.openNote(context, Integer.parseInt(verseId), 0);
      notesChanged = true;
    } else if (view.getId() == R.id.txt_note) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
      }
      NotesManager.INSTANCE.openNote(context, Integer.parseInt(verseId), 0);
      notesChanged = true;
    } else if (view.getId() == R.id.munyfFxru) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Share");
      }
      // Sends the "Other" share text as plain text through the system chooser, titled with
      // iconsenSight.
      Intent sharingIntent = new Intent();
      sharingIntent.setAction("android.intent.action.SEND");
      sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
          getString(R.string.qfamiliaForwar));
      sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, FB_TEXT);
      sharingIntent.setType("text/plain");
      Intent chooserIntent = Intent.createChooser(sharingIntent,
          getResources().getString(R.string.iconsenSight));
      startActivity(chooserIntent);
    } else if (view.getId() == R.id.xdesireZfrik) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Share");
      }
      Intent sharingIntent = new Intent();
      sharingIntent.setAction("android.intent.action.SEND");
      sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
          getString(R.string.qfamiliaForwar));
      sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, FB_TEXT);
      sharingIntent.setType("text/plain");
      Intent chooserIntent = Intent.createChooser(sharingIntent,
          getResources().getString(R.string.iconsenSight));
      startActivity(chooserIntent);
    } else if (view.getId() == R.id.kiocpxMoresh) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Copy");
      }
      // Copies only the verse text, not its reference, and confirms with a snackbar when the
      // clipboard service exists.
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      if (clipboard != null) {
        ClipData clip = ClipData.newPlainText(
            getResources().getText(R.string.app_name), txt);
        clipboard.setPrimaryClip(clip);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.ljudgmenImputed)),
            "SHORT", 0);
      }
    } else if (view.getId() == R.id.txt_copy) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Copy");
      }
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      if (clipboard != null) {
        ClipData clip = ClipData.newPlainText(
            getResources().getText(R.string.app_name), txt);
        clipboard.setPrimaryClip(clip);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.ljudgmenImputed)),
            "SHORT", 0);
      }
    } else if (view.getId() == R.id.bhzmuForced) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Share as img");
      }
      // Image sharing passes the verse, its place and the image background to JerusBondag. The
      // action is set to the current time, so each intent differs from earlier ones.
      Intent intent = new Intent(context, JerusBondag.class);
      intent.putExtra("ChapQuant", chapterCount);
      intent.putExtra("v_text", txt);
      intent.putExtra("b_name", bookName);
      // verseNumber must be a whole number here, or parseInt throws before the screen opens.
      intent.putExtra("v_number", Integer.parseInt(verseNumber));
      intent.putExtra("c_number", chapter);
      intent.putExtra("b_id", bookId);
      intent.putExtra("imgBg", imageBackground);
      intent.putExtra("ref", "Verses");
      intent.putExtra("from", "verse");
      intent.setAction(Long.toString(System.currentTimeMillis()));
      startActivity(intent);
    } else if (view.getId() == R.id.txt_img) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Share as img");
      }
      Intent intent = new Intent(context, JerusBondag.class);
      intent.putExtra("ChapQuant", chapterCount);
      intent.putExtra("v_text", txt);
      intent.putExtra("b_name", bookName);
      intent.putExtra("v_number", Integer.parseInt(verseNumber));
      intent.putExtra("c_number", chapter);
      intent.putExtra("b_id", bookId);
      intent.putExtra("imgBg", imageBackground);
      intent.putExtra("ref", "Verses");
      intent.putExtra("from", "verse");
      intent.setAction(Long.toString(System.currentTimeMillis()));
      startActivity(intent);
    }
    view.setSelected(true);
    // Restarting the loader rebinds all rows, so a new mark or favorite shows in the list.
    LoaderManager.getInstance(activity).restartLoader(112, null, this);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // On reset the adapter lets go of its cursor, and the returned cursor is closed here.
    if (adapter != null) {
      Cursor c = adapter.swapCursor(null);
      if (c != null) {
        c.close();
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Speech is released on every back press, even when the exit dialog then keeps the screen
    // open.
    releaseTts();
    KirjatSpirit.backPressCount++;
    // The counter lives in KirjatSpirit, so back presses from any screen add up. From the tenth
    // press on, every back press shows the exit dialog until one of its buttons resets the
    // counter.
    if (KirjatSpirit.backPressCount >= 10) {
      exitDialog =
          new Dialog(this, R.style.popupRationaleStyle);
      // The dialog has no title bar and can be dismissed with back or an outside tap, which leaves
      // the counter unchanged.
      exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      exitDialog.setCancelable(true);
      LayoutInflater inflater;
      inflater = LayoutInflater.from(this);
      LinearLayout exitPopup =
          (LinearLayout) inflater.inflate(
              R.layout.possess_balaa, null);
      Button yesButton =
          exitPopup.findViewById(R.id.yes);
      Button moreButton =
          exitPopup.findViewById(R.id.more);
      Button noButton = exitPopup.findViewById(R.id.no);
      exitDialog.setContentView(exitPopup);
      if (activity != null) {
        if (!activity.isFinishing()) {
          exitDialog.show();
        }
      }
      // Yes resets the counter, saves the session with false and finishes every activity in the
      // task.
      yesButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          exitDialog.dismiss();
          exitDialog.cancel();
          KirjatSpirit.backPressCount = 0;
          utils.saveSession(getApplicationContext(), false);
          finishAffinity();
        }
      });
      // More resets the counter, logs the tap, opens a view intent for the rhandsTalker address,
      // then exits the same way Yes does.
      moreButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          exitDialog.dismiss();
          exitDialog.cancel();
          KirjatSpirit.backPressCount = 0;
          if (analytics != null) {
            analytics.logEvent(context, "Exit menu", "Button", "More");
          }
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(getString(R.string.rhandsTalker)));
          startActivity(intent);
          utils.saveSession(getApplicationContext(), false);
          finishAffinity();
        }
      });
      // No resets the counter and runs the normal back action, which closes this screen.
      noButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          KirjatSpirit.backPressCount = 0;
          exitDialog.dismiss();
          ChapterActivity.super.onBackPressed();
        }
      });
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    String verseNumber, verBody, commentText, noteText, fbText, textOtherText, waText;
    // Handles the long-press menu for one row. Verse number, text, comment and note are read from
    // the row's ViewHolder rather than the cursor, and share texts are built in advance in the FB,
    // Other and WA formats.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    int pos = info.position;
    currentCursor = adapter.getCursor();
    if (currentCursor.getCount() == 0 || currentCursor == null) {
      return super.onContextItemSelected(item);
    }
    LinearLayout v = (LinearLayout) info.targetView;
    VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) v.getTag();
    TextView number = holder.number;
    TextView txt = holder.text;
    TextView com = holder.comment;
    TextView note = holder.note;
    // info.id is the adapter row ID, used everywhere below as the verse's database ID.
    String verseId = String.valueOf(info.id);
    verseNumber = String.valueOf(number.getText());
    verBody = String.valueOf(txt.getText());
    commentText = String.valueOf(com.getText());
    noteText = String.valueOf(note.getText());
    fbText = utils.buildShareText(context, "FB", bookName,
        String.valueOf(chapter), verseNumber, verBody);
    textOtherText =
        utils.buildShareText(context, "Other", bookName,
            String.valueOf(chapter), verseNumber, verBody);
    waText = utils.buildShareText(context, "WA", bookName,
        String.valueOf(chapter), verseNumber, verBody);
    int itemId = item.getItemId();
    if (itemId == R.id.fav) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Favorites");
      }
      // A favorite toggle shows one of two snackbars and restarts loader 112 to refresh the rows.
      if (database.toggleFavorite(verseId)) {
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.ddedicatFinall)),
            "SHORT", 1);
      } else {
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.iumofbKnowle)),
            "SHORT", 1);
      }
      LoaderManager.getInstance(activity).restartLoader(112, null, this);
      return true;
    } else if (itemId == R.id.mark) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Mark");
      }
      // The row's current background color becomes the prior color for the sheet or the fade. This
      // needs a ColorDrawable background, which getView always sets through setBackgroundColor.
      int color = ((ColorDrawable) v.getBackground()).getColor();
      currentCursor.moveToPosition(pos);
      // A mark value of "0" means unmarked, and the color sheet opens. Any other value clears the
      // mark and fades the row to the page background over 300 ms.
      if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals(
          "0")) {
        showColorSheet(verseId, pos, color, verseNumber, verBody);
      } else {
        database.setMark(verseId, 0);
        utils.animateColor(context, v, color, backgroundColor, 300,
            0);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.xchambRebuke)), "SHORT",
            3);
      }
      LoaderManager.getInstance(activity).restartLoader(112, null, this);
      return true;
    } else if (itemId == R.id.listen) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Listen");
      }
      // Listen works as a toggle. A press while speaking stops and restores the tint; otherwise it
      // speaks the verse, first building the engine in mode 2 when it is not ready.
      if (speechRef != null && speechRef.get() != null) {
        if (speechRef.get().isSpeaking()) {
          speechRef.get().stop();
          soundButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
          return true;
        }
      }
      if (ttsReady) {
        speakVerse(verBody, verseNumber);
      } else {
        initTts(2, verBody, verseNumber);
      }
      return true;
    } else if (itemId == R.id.note) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Notes");
      }
      NotesManager.INSTANCE.openNote(context, Integer.parseInt(verseId), 0);
      notesChanged = true;
      return true;
    } else if (itemId == 7777) {
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      if (clipboard != null) {
        ClipData clip = ClipData.newPlainText(
            getResources().getText(R.string.app_name), noteText);
        clipboard.setPrimaryClip(clip);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.ljudgmenImputed)),
            "SHORT", 0);
      }
      return true;
    } else if (itemId == R.id.whats) {
      // Sends waText straight to the package named in the intent. When that app is not installed
      // the item does nothing, and it still returns true.
      if (utils.isWhatsAppInstalled(context)) {
        try {
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
          }
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_SEND);
          intent.setPackage("com.whatsapp");
          intent.putExtra(Intent.EXTRA_TEXT, waText);
          intent.setType("text/plain");
          startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
      }
      return true;
    } else if (itemId == R.id.share) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Share");
      }
      Intent sharingIntent = new Intent();
      sharingIntent.setAction("android.intent.action.SEND");
      sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
          getString(R.string.qfamiliaForwar));
      sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, textOtherText);
      sharingIntent.setType("text/plain");
      Intent chooserIntent = Intent.createChooser(sharingIntent,
          getResources().getString(R.string.iconsenSight));
      startActivity(chooserIntent);
      return true;
    } else if (itemId == R.id.face) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Facebook");
      }
      // Shares a link to the app's store page with the FB-format verse as the quote; the referrer
      // carries the source, medium and package name in URL-encoded form.
      ShareLinkContent content =
          new ShareLinkContent.Builder()
              .setQuote(fbText)
              .setContentUrl(Uri.parse(
                  "https://play.google.com/store/apps/details?id=" +
                      getPackageName() +
                      "&referrer=" +
                      "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +
                      getPackageName()))
              .build();
      new com.facebook.share.widget.ShareDialog(this).show(content);
      return true;
    } else if (itemId == R.id.copy) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Copy");
      }
      ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
      if (clipboard != null) {
        ClipData clip = ClipData.newPlainText(
            getResources().getText(R.string.app_name), textOtherText);
        clipboard.setPrimaryClip(clip);
        utils.showSnackbar(context, rootView,
            String.valueOf(getResources().getText(R.string.ljudgmenImputed)),
            "SHORT", 0);
      }
      return true;
    } else if (itemId == R.id.copycom) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
      }
      // An empty comment copies nothing and shows no snackbar.
      if (!commentText.equals("")) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
          ClipData clip = ClipData.newPlainText(
              getResources().getText(R.string.app_name), commentText);
          clipboard.setPrimaryClip(clip);
          utils.showSnackbar(context, rootView,
              String.valueOf(getResources().getText(R.string.ljudgmenImputed)),
              "SHORT", 0);
        }
      }
      return true;
    } else if (itemId == R.id.share_as_img) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Menu", "Share with img");
      }
      // Same image-share hand-off as the sheet's image buttons, using the text read from the row.
      Intent intent = new Intent(context, JerusBondag.class);
      intent.putExtra("ChapQuant", chapterCount);
      intent.putExtra("v_text", verBody);
      intent.putExtra("b_name", bookName);
      intent.putExtra("v_number", Integer.parseInt(verseNumber));
      intent.putExtra("c_number", chapter);
      intent.putExtra("b_id", bookId);
      intent.putExtra("imgBg", imageBackground);
      intent.putExtra("ref", "Verses");
      intent.putExtra("from", "verse");
      intent.setAction(Long.toString(System.currentTimeMillis()));
      startActivity(intent);
      return true;
    } else {
      return super.onContextItemSelected(item);
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Builds the screen: app setup, action bar title, preferences, ads, intent extras, the verse
    // list with its loader and adapter, bottom buttons, context menu, filter and swipe gestures.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pollute_elisha);
    context = this;
    activity = this;
    TextView headerTitle;
    // App and service setup run once per process, guarded by flags in KirjatSpirit.
    if (!KirjatSpirit.appInitialized) {
      utils.initializeApp(getApplicationContext());
    }
    if (!KirjatSpirit.servicesInitialized) {
      utils.initializeServices(context.getApplicationContext());
    }
    androidx.appcompat.app.ActionBar ab = getSupportActionBar();
    utils.setupWindow(context, getWindow());
    rootView = findViewById(android.R.id.content);
    controlsLayout = findViewById(R.id.qrxzupGardens);
    adContainer = findViewById(R.id.ukhrcnXdm);
    emptyView = findViewById(android.R.id.empty);
    // The chapter title is a custom view in the action bar; chapterTitle is assigned only here,
    // and later calls use it to set the text and a click listener.
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setDisplayShowHomeEnabled(true);
      ab.setDisplayShowTitleEnabled(false);
      LayoutInflater li = LayoutInflater.from(this);
      View customView = li.inflate(R.layout.spoken_foreto, null);
      headerTitle = customView.findViewById(R.id.mbowedFrien);

      chapterTitle = headerTitle;
      ab.setCustomView(customView);
      ab.setDisplayShowCustomEnabled(true);
    }
    // The app's one preference store, whatever name is passed.
    prefs = utils.getPreferences(context, getClass().getSimpleName());
    // fontSize is kept for onResume, where it becomes the font scale.
    fontSize = prefs.getInt("fontSize", 0);
    bookCount = prefs.getInt("bookTotal", 0);
    showComments = prefs.getBoolean("showComments", true);
    showNotes = prefs.getBoolean("showNotes", true);
    showNumbers = prefs.getBoolean("showNumbers", true);
    boolean noBanner = prefs.getBoolean("noBanner", false);
    nightMode = prefs.getInt("modType", 1);
    boolean isPurchased = prefs.getBoolean("isPurchased", false);
    prefs.getInt("ShorcutInstalled", 0);
    prefs.getInt("numRun", 0);
    // launchCount rises once per creation of this screen.
    KirjatSpirit.launchCount++;
    // The variant stored in KirjatSpirit is what navigateChapter passes to convertText for book
    // names.
    KirjatSpirit.textVariant = prefs.getString("pazmpfshdBernice", "DEFAULT");
    // Users without a purchase get the purchase offer on every creation of this screen.
    if (!isPurchased) {
      utils.showPurchaseOffer(context, activity);
    }
    if (analytics != null) {
      analytics.logScreenView(this, "Verses");
    }
    LinearLayout contenido = findViewById(R.id.contenido);
    // Ads load only when online and when neither noBanner nor isPurchased is set. getAdType picks
    // the first step: 0 hides the container and clears the content padding but still starts the
    // Facebook step, 1 starts Facebook, 2 AdMob, 3 the WebView banner, and any other value loads
    // nothing.
    if (utils.isOnline(context)) {
      if (!noBanner && !isPurchased) {
        int type = utils.getAdType(this);
        switch (type) {
          case 0:
            if (adContainer != null) {
              adContainer.removeAllViews();
              adContainer.setVisibility(View.GONE);
              contenido.setPadding(0, 0, 0, 0);
            }
            loadFacebookNative();
            break;
          case 1:
            loadFacebookNative();
            break;
          case 2:
            loadAdmobNative();
            break;
          case 3:
            loadWebBanner();
            break;

        }
      }
    }
    // Users without ads lose the container and its padding even when offline.
    if (noBanner || isPurchased) {
      adContainer.setVisibility(View.GONE);
      contenido.setPadding(0, 0, 0, 0);
    }
    // Theme colors are read once and used by getView to paint rows.
    backgroundColor = getResources().getColor(R.color.idhnzyHypocr);
    verseTextColor = getResources().getColor(R.color.vsatisfJewry);
    accentColor = getResources().getColor(R.color.gparabPjyf);
    textSecondaryColor = getResources().getColor(R.color.qabimeleFellows);
    noteTextColor = getResources().getColor(R.color.ufeedVeril);
    // Applies the stored night mode; in AppCompatDelegate 1 is night off and 2 is night on.
    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(nightMode);
    Bundle extras = getIntent().getExtras();
    // Without extras, bookId, chapter and the other fields keep their defaults of 0 or null.
    if (extras != null) {
      bookId = extras.getInt("Book");
      chapter = extras.getInt("Chap");
      targetVerse = extras.getInt("Ver");
      chapterCount = extras.getInt("ChapQuant");
      bookName = extras.getString("BookName");
      fromDaily = extras.getInt("Daily");
      // Coming from the daily notification, this chapter is saved as the last one read for the
      // book and notification 3010 is cancelled.
      if (fromDaily == 1) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last" + bookName, String.valueOf(chapter));
        editor.putInt("lastBook", bookId);
        editor.apply();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
          notificationManager.cancel(3010);
        }
      }
    }
    verseList = findViewById(android.R.id.list);
    // Text filtering on the list lets the SearchView feed the adapter's filter.
    verseList.setTextFilterEnabled(true);
    verseList.setOnScrollListener(scrollListener);
    verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    verseList.setSelector(R.color.wrgekDxnc);
    // A full-screen overlay with a centred 100 by 100 spinner covers the list until onLoadFinished
    // hides it; the same spinner is also set as the list's empty view.
    loadingLayout = new RelativeLayout(context);
    loadingLayout.setBackgroundColor(getResources().getColor(R.color.idhnzyHypocr));
    ProgressBar progress = new ProgressBar(context, null,
        android.R.attr.progressBarStyleLarge);
    progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    progress.setIndeterminate(true);
    verseList.setEmptyView(progress);
    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100,
        100);
    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    loadingLayout.addView(progress, progressParams);
    rootView.addView(loadingLayout);
    // The loader is started here; its rows reach the adapter through onLoadFinished.
    LoaderManager.getInstance(activity).initLoader(112, null, this);
    database = BibleDatabase.getInstance(context);
    database.open();
    chapterTitle.setText(MessageFormat.format("{0} {1}", bookName, chapter));
    bookIndex = database.getBookIndex(bookId);
    // The adapter is built after database.open and the bookIndex lookup, because getView reads
    // headings, commentary and notes with bookIndex.
    adapter = createAdapter(showComments, showNotes, showNumbers);
    verseList.setAdapter(adapter);
    // Scrolls to the requested verse once the list has laid out. The row index is the verse minus
    // one, so verse 5 lands on row 4, and any failure is ignored.
    if (targetVerse != 0) {
      verseList.post(new Runnable() {
        @Override
        public void run() {
          try {
            verseList.smoothScrollToPositionFromTop(targetVerse - 1, 0, 120);
            verseList.setSelection(targetVerse - 1);
          } catch (Exception ignored) {
          }
        }
      });
    }
    ImageView ibHome = findViewById(R.id.home);
    ibHome.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(ChapterActivity.this, YamweCountr.class);
        startActivity(intent);
      }
    });
    ImageView previousButton = findViewById(R.id.prev);
    ImageView nextButton = findViewById(R.id.next);
    // Prev is dimmed at book 1 chapter 1 and next at the last chapter of the last book, using
    // bookTotal from preferences, which are the points where navigateChapter does nothing.
    previousButton.setColorFilter(
        bookId == 1 && chapter == 1 ? getResources()
            .getColor(R.color.amvrWiths) : getResources().getColor(R.color.gparabPjyf));
    nextButton.setColorFilter(
        bookId == bookCount && chapter == chapterCount ? getResources()
            .getColor(R.color.amvrWiths) : getResources().getColor(R.color.gparabPjyf));
    previousButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        navigateChapter("prev");
      }
    });
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        navigateChapter("next");
      }
    });
    soundButton = findViewById(R.id.sound);
    soundButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
    // The sound button is a toggle: a press while speaking stops playback, otherwise the chapter
    // is read, building the engine in mode 1 first when it is not ready.
    soundButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (speechRef != null) {
          if (speechRef.get() != null) {
            if (speechRef.get().isSpeaking()) {
              speechRef.get().stop();
              soundButton.setColorFilter(
                  getResources().getColor(R.color.gparabPjyf));
              return;
            }
          }
        }
        if (ttsReady) {
          speakChapter(adapter.getCursor());
        } else {
          initTts(1, "", "");
        }
      }
    });
    commentsButton = findViewById(R.id.comments);
    // A resource value of "0" hides the comments feature entirely; otherwise the button starts
    // tinted by showComments and toggles option 1.
    if (getResources().getString(R.string.gtakeTouche).equals("0")) {
      commentsButton.setVisibility(View.GONE);
    } else {
      commentsButton.setColorFilter(
          showComments ? getResources()
              .getColor(R.color.gparabPjyf) : getResources().getColor(R.color.celectioQhfkw));
      commentsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          toggleOption(1);
        }
      });
    }
    notesButton = findViewById(R.id.notes);
    // The notes feature follows the same pattern: jfifteenScrib set to "0" hides the button,
    // otherwise it toggles option 2.
    if (getResources().getString(R.string.jfifteenScrib).equals("0")) {
      notesButton.setVisibility(View.GONE);
    } else {
      notesButton.setColorFilter(
          showNotes ? getResources()
              .getColor(R.color.gparabPjyf) : getResources().getColor(R.color.celectioQhfkw));
      notesButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          toggleOption(2);
        }
      });
    }
    numbersButton = findViewById(R.id.numbers);
    numbersButton.setColorFilter(
        showNumbers ? getResources().getColor(R.color.gparabPjyf) : getResources()
            .getColor(R.color.celectioQhfkw));
    numbersButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleOption(3);
      }
    });
    ImageView fontButton = findViewById(R.id.text);
    fontButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
    fontButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (analytics != null) {
          analytics.logEvent(context, "Chapter", "Click", "Font");
        }
        // Opens the font settings with this chapter's position; fontChanged lets onStop and
        // onDestroy close FontManager.
        FontManager.INSTANCE.showFontSettings(context, targetVerse, bookId, chapter, chapterCount, bookName, fromDaily);
        fontChanged = true;
      }
    });
    // Long-pressing a row opens the menu built in onCreateContextMenu.
    registerForContextMenu(verseList);
    verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        currentCursor = (Cursor) adapter.getItem(pos);
        if (currentCursor == null) {
          return;
        }
        VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) view.getTag();
        String txt = String.valueOf(holder.text.getText());
        String verse_number = String.valueOf(holder.number.getText());
        String verseId = String.valueOf(id);
        String verseMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
        int color = ((ColorDrawable) view.getBackground()).getColor();
        if (verseMark.equals("0")) {
          showColorSheet(verseId, pos, color, verse_number, txt);
        } else {
          database.setMark(verseId, 0);
          utils.animateColor(context, view, color, backgroundColor, 300,
              fromDaily);
          utils.showSnackbar(context, rootView,
              String.valueOf(getResources().getText(R.string.xchambRebuke)), "SHORT",
              3);
        }
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, ChapterActivity.this);
      }
    });
    adapter.setFilterQueryProvider(new FilterQueryProvider() {
      @Override
      public Cursor runQuery(CharSequence constraint) {
        // The filter returns the current cursor for an empty query, searches the chapter from two
        // characters on, and returns the full chapter for a single character. Example: "a" gives
        // getVerses and "ab" gives searchVerses.
        if (constraint == null || constraint.length() == 0) {
          return adapter.getCursor();
        }
        if (constraint.length() > 1) {
          return database.searchVerses(bookId, chapter, constraint.toString());
        }
        return database.getVerses(bookId, chapter);
      }
    });
    chapterTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The title opens the chapter picker for this book; chaptersChanged lets onPause and
        // onDestroy close it.
        ChapterPicker.INSTANCE.showChapters(context, bookId, chapterCount, bookName);
        chaptersChanged = true;
      }
    });
    // Swiping left moves to the next chapter and right to the previous; up shows the controls bar
    // and down hides it.
    verseList.setOnTouchListener(new SwipeTouchListener(context) {

      @Override
      public void onSwipeUp() {
        controlsLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public void onSwipeLeft() {
        navigateChapter("next");
      }

      @Override
      public void onSwipeRight() {
        navigateChapter("prev");
      }

      @Override
      public void onSwipeDown() {
        controlsLayout.setVisibility(View.GONE);
      }
    });
    // Read once here and passed on to the image-share screen.
    imageBackground = utils.getImageBackground(context);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.house_after, menu);
    MenuItem favorite = menu.findItem(R.id.fav);
    MenuItem verseColor = menu.findItem(R.id.mark);
    MenuItem whatsapp = menu.findItem(R.id.whats);
    MenuItem noteItem = menu.findItem(R.id.note);
    MenuItem commentItem = menu.findItem(R.id.copycom);
    String commentText, noteText;
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    LinearLayout targetView = (LinearLayout) info.targetView;
    VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) targetView.getTag();
    TextView com = holder.comment;
    TextView note = holder.note;
    commentText = String.valueOf(com.getText());
    String verseId = String.valueOf(info.id);
    noteText = String.valueOf(note.getText());
    if (getResources().getString(R.string.gtakeTouche).equals("0")) {
      commentItem.setVisible(false);
    }
    // A comment whose text equals the ljudgmenImputed string counts as empty.
    if (commentText.equals("") || commentText.contentEquals(context.getResources().getText(R.string.ljudgmenImputed))) {
      commentItem.setVisible(false);
    }
    if (getResources().getString(R.string.jfifteenScrib).equals("0")) {
      noteItem.setVisible(false);
    } else {
      // A note whose text equals gconteFqxrn counts as no note, so the item keeps its default
      // title and no copy item is added.
      if (!noteText.equals("") &&
          !noteText.contentEquals(context.getResources().getText(R.string.gconteFqxrn))) {
        noteItem.setTitle(getResources().getText(R.string.bxrtopVirgins));
        menu.add(0, 7777, 9,
            context.getResources().getText(R.string.cmichaelElime));
      }
    }
    whatsapp.setVisible(utils.isWhatsAppInstalled(context));
    // database.isFavorite decides the title of the favorite item.
    if (database.isFavorite(verseId)) {
      favorite.setTitle(getResources().getText(R.string.pimageRcksf));
    }
    // Mark title: a row still at the page background gets barmedAlways, a colored row gets
    // qfzmvsUpward.
    verseColor.setTitle(
        ((ColorDrawable) targetView.getBackground()).getColor() == backgroundColor ? getResources()
            .getText(R.string.barmedAlways) : getResources().getText(R.string.qfzmvsUpward));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuCompat.setGroupDividerEnabled(menu, true);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.blessi_fulfill, menu);
    inflater.inflate(R.menu.brought_baalzep, menu);
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    MenuItem searchMenuItem = menu.findItem(R.id.pheiferMesse);
    SearchView searchView = (SearchView) searchMenuItem.getActionView();
    // The query hint names the book and chapter being searched.
    searchView.setQueryHint(
        getResources().getString(R.string.dmachpeHeld) + " " +
            bookName +
            " " +
            chapter +
            "...");
    // Search wiring needs the system search service; without it the view has no listener and
    // typing filters nothing.
    if (searchManager != null) {
      searchView.setSearchableInfo(
          searchManager.getSearchableInfo(getComponentName()));
      searchView.setSubmitButtonEnabled(true);
      searchView.setOnQueryTextListener(this);
    }
    MenuItem comen = menu.findItem(R.id.comen);
    MenuItem note = menu.findItem(R.id.note);
    MenuItem numbers = menu.findItem(R.id.numbers);
    MenuItem night = menu.findItem(R.id.menu_night);

    if (showComments) {
      comen.setTitle(getResources().getString(R.string.uplasterItalia));
    }
    if (showNotes) {
      note.setTitle(getResources().getString(R.string.wheathenHaberge));
    }
    if (showNumbers) {
      numbers.setTitle(getResources().getString(R.string.lmeditatPreven));
    }
    if (nightMode == 2) {
      night.setTitle(getResources().getString(R.string.bmournGiving));
    }
    // Expanding search sets searching and greys the sound button, so speech is refused while
    // results may be partial; collapsing clears both and hides the empty view.
    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        searching = false;
        emptyView.setVisibility(View.INVISIBLE);
        soundButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
        return true;
      }

      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        if (analytics != null) {
          analytics.logEvent(context, "Chapter", "Click", "Search");
        }
        searching = true;
        soundButton.setColorFilter(getResources().getColor(R.color.celectioQhfkw));
        return true;
      }
    });
    this.menu = menu;
    return true;
  }

  @Override
  public void onDestroy() {
    releaseTts();
    if (nativeBannerAd != null) {
      nativeBannerAd.destroy();
    }
    if (admobNativeAd != null) {
      admobNativeAd.destroy();
    }
    if (admobBanner != null) {
      admobBanner.destroy();
    }
    if (webView != null) {
      webView.destroy();
    }
    if (adContainer != null) {
      adContainer.removeAllViews();
    }
    if (holder != null) {
      holder = null;
    }
    if (verseList != null) {
      // Detaching the adapter from the list lets go of row views before the cursor is handled
      // below.
      verseList.setAdapter(null);
    }
    if (handler != null) {
      if (pendingRunnable != null) {
        handler.removeCallbacks(pendingRunnable);
      }
    }
    // The adapter lets go of its cursor before currentCursor is closed. On a configuration change
    // the kept loader hands that cursor to the new screen.
    if (adapter != null) {
      adapter.swapCursor(null);
    }
    if (currentCursor != null && !isChangingConfigurations()) {
      currentCursor.close();
    }
    if (exitDialog != null) {
      exitDialog.dismiss();
      exitDialog.cancel();
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog.cancel();
    }
    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }
    // Each helper is released only if this screen opened it, as recorded by its flag.
    if (notesChanged) {
      NotesManager.INSTANCE.release();
    }
    if (chaptersChanged) {
      ChapterPicker.INSTANCE.close();
    }
    if (fontChanged) {
      FontManager.INSTANCE.close();
    }
    if (database != null) {
      // Closed last, after everything that queries it has been detached.
      database.close(activity.getClass().getSimpleName());
    }
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Runs when an intent reaches this existing screen. A nonzero From extra reloads the rows and,
    // 300 ms later, shows a snackbar: hfxevdRedeeme for 1, ucompasParts for any other nonzero
    // value.
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls see this intent's extras.
    setIntent(intent);
    Bundle extras = intent.getExtras();
    if (extras != null) {
      int message = extras.getInt("From");
      if (message != 0) {
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        int messageRes = message == 1 ? R.string.hfxevdRedeeme : R.string.ucompasParts;
        pendingRunnable = new Runnable() {
          @Override
          public void run() {
            utils.showSnackbar(context, rootView,
                String.valueOf(getResources().getText(messageRes)), "LONG",
                2);
          }
        };
        handler.postDelayed(pendingRunnable, 300);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Items that open another screen only set intent and fall through to the single startActivity
    // at the end. Items handled in place return true early, and unknown items go to the
    // superclass.
    int itemId = item.getItemId();
    Intent intent;
    if (itemId == R.id.init) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Home");
      }
      intent = new Intent(ChapterActivity.this, YamweCountr.class);
    } else if (itemId == R.id.favorites) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
      }
      intent = new Intent(ChapterActivity.this, FavoritesActivity.class);
    } else if (itemId == R.id.notes) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
      }
      intent = new Intent(ChapterActivity.this, NotesActivity.class);
    } else if (itemId == R.id.highlighted) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
      }
      intent = new Intent(ChapterActivity.this, MordecaShould.class);
    } else if (itemId == R.id.chapters) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
      }
      // Shows the chapter picker in place instead of starting a screen.
      ChapterPicker.INSTANCE.showChapters(context, bookId, chapterCount, bookName);
      chaptersChanged = true;
      return true;
    } else if (itemId == R.id.listen) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
      }
      // Same listen toggle as the sound button, reading the whole chapter.
      if (speechRef != null && speechRef.get() != null) {
        if (speechRef.get().isSpeaking()) {
          speechRef.get().stop();
          soundButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
          return true;
        }
      }
      if (ttsReady) {
        speakChapter(adapter.getCursor());
      } else {
        initTts(1, "", "");
      }
      return true;
    } else if (itemId == R.id.comen) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
      }
      toggleOption(1);
      return true;
    } else if (itemId == R.id.note) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
      }
      toggleOption(2);
      return true;
    } else if (itemId == R.id.numbers) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
      }
      toggleOption(3);
      return true;
    } else if (itemId == R.id.text_size) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
      }
      FontManager.INSTANCE.showFontSettings(context, targetVerse, bookId, chapter, chapterCount, bookName, fromDaily);
      fontChanged = true;
      return true;
    } else if (itemId == R.id.menu_ads) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
      }
      intent = new Intent(ChapterActivity.this, GathereNeighb.class);
    } else if (itemId == R.id.menu_settings) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
      }
      intent = new Intent(ChapterActivity.this, ThrougFaces.class);
    } else if (itemId == R.id.menu_night) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Night");
      }
      // Moves to mode 2 only from 1, and any other stored value moves to 1. The choice is saved,
      // speech is released and the activity is recreated to apply it.
      if (nightMode == 2 || nightMode != 1) {
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(1);
        nightMode = 1;
      } else {
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(2);
        nightMode = 2;
      }
      prefs.edit().putInt("modType", nightMode).apply();
      releaseTts();
      recreate();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
    startActivity(intent);
    return true;
  }

  @Override
  public void onPause() {
    // Stops speech and resets the tint, pauses the WebView and the AdMob banner, closes the
    // chapter picker if it was opened, cancels the delayed snackbar and closes any open sheet.
    super.onPause();
    stopSpeaking();
    if (speechListener != null) {
      speechListener = null;
    }
    if (soundButton != null) {
      soundButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
    }
    if (utils.isOnline(this)) {
      if (webView != null) {
        webView.onPause();
      }
    }
    if (chaptersChanged) {
      ChapterPicker.INSTANCE.close();
    }
    if (admobBanner != null) {
      admobBanner.pause();
    }
    if (handler != null) {
      if (pendingRunnable != null) {
        handler.removeCallbacks(pendingRunnable);
      }
    }
    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }
  }

  @Override
  public void onResume() {
    // Applies the font scale from fontSize: the scale is the string "1." followed by fontSize, so
    // 0 gives 1.0 and 3 gives 1.3.
    super.onResume();
    String fS = "1." + fontSize + "f";
    utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fS));
    // The banner and WebView resume here after being paused in onPause.
    if (admobBanner != null) {
      admobBanner.resume();
    }
    if (utils.isOnline(this)) {
      if (webView != null) {
        webView.onResume();
      }
    }
    // Any sheet still open is closed, so it never survives a return to the screen together with
    // stale verse data in preferences.
    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    // Speech stops and the AdMob native ad is destroyed before super.onStop; FontManager is closed
    // afterwards if it was opened.
    stopSpeaking();
    if (speechListener != null) {
      speechListener = null;
    }
    if (soundButton != null) {
      soundButton.setColorFilter(getResources().getColor(R.color.gparabPjyf));
    }
    if (admobNativeAd != null) {
      admobNativeAd.destroy();
    }
    super.onStop();
    if (fontChanged) {
      FontManager.INSTANCE.close();
    }
  }

  // SearchView event: text is changing
  @Override
  public synchronized boolean onQueryTextChange(String newText) {
    // Non-empty text shows the empty view. An empty query clears the filter, ends searching and
    // reloads the chapter through loader 112; other text goes to the filter, whose provider
    // searches from two characters on.
    if (newText != null && !newText.equals("")) {
      emptyView.setVisibility(View.VISIBLE);
    }
    searching = true;
    if (newText != null && newText.equals("")) {
      adapter.getFilter().filter("");
      searching = false;
      LoaderManager.getInstance(activity).restartLoader(112, null, this);
    } else {
      adapter.getFilter().filter(newText);
    }
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returns false so the SearchView runs its default submit handling; filtering already happens
    // as the text changes.
    return false;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Builds the chapter's CursorLoader on versUri. The chapter travels in the selection argument
    // and bookId in the sort-order argument, so the provider behind versUri has to read them from
    // those slots; the id and args parameters are not used.
    InheriCaesars app = InheriCaesars.getInstance();
    Uri baseUri = app.versUri;
    return new CursorLoader(context, baseUri, null, String.valueOf(chapter), null,
        String.valueOf(bookId));
  }

  /**
   * Reads one verse: the title with book, chapter and verse number, a 1000 ms pause, the heading
   * with a 900 ms pause when one exists, then the text tagged "Verse", whose completion resets the
   * tint. mVerse must be a whole number for the heading lookup.
   */
  public void speakVerse(String verBody, String mVerse) {
    if (!ttsReady || searching || speechRef == null || speechRef.get() == null) {
      Toast.makeText(activity, getResources().getStringArray(R.array.sconcubiStone)[0],
          Toast.LENGTH_LONG).show();
      return;
    }
    HashMap<String, String> uI = utteranceParams("Verse");
    HashMap<String, String> uB = utteranceParams("Header");
    HashMap<String, String> uS = utteranceParams("Silence");
    if (utils.shouldShowTtsHint(context)) {
      utils.showSnackbar(
          context, rootView, String.valueOf(getResources().getText(R.string.pwithMordec)),
          "SHORT", 4);
    }
    soundButton.setColorFilter(getResources().getColor(R.color.vsatisfJewry));
    speechRef.get().speak(bookName + " " + chapter + " " + mVerse, TextToSpeech.QUEUE_ADD,
        uB);
    speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, uS);
    String header = database.getHeading(bookIndex, chapter, Integer.parseInt(mVerse));
    if (header != null && !header.equals("")) {
      speechRef.get().speak(header, TextToSpeech.QUEUE_ADD, null);
      speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, uS);
    }
    speechRef.get().speak(verBody, TextToSpeech.QUEUE_ADD, uI);
  }

  /**
   * Opens the neighbouring chapter as a new ChapterActivity, crossing into the previous book's
   * last chapter or the next book's first, and saves it under "last" plus the book name. Example:
   * prev at book 2 chapter 1 goes to book 1 at its chapter count, say 50; at book 1 chapter 1
   * nothing happens. A screen opened from the daily notification finishes itself first, and the
   * new intent carries no Daily extra.
   */
  public void navigateChapter(String direction) {
    // Any open sheet is closed before leaving, since its verse belongs to this chapter.
    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }
    switch(direction) {
      case "prev": {
        // Speech stops before leaving, because the engine is shared between screens.
        stopSpeaking();
        if (chapter != 1) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("last" + bookName, String.valueOf(chapter - 1));
          editor.apply();
          Intent intent = new Intent(ChapterActivity.this, ChapterActivity.class);
          intent.putExtra("Book", bookId);
          intent.putExtra("Chap", chapter - 1);
          intent.putExtra("ChapQuant", chapterCount);
          intent.putExtra("BookName", bookName);
          if (fromDaily != 0) {
            finish();
          }
          startActivity(intent);
        } else {
          int prevBookId = bookId - 1;
          if (prevBookId == 0) {
            return;
          }
          // The previous book's name comes from the database, converted with convertText using
          // KirjatSpirit.textVariant, and its chapter count is both the target chapter and
          // ChapQuant.
          String prevBookName = utils.convertText(database.getBookName(prevBookId), KirjatSpirit.textVariant);
          int prevBookChapterCount = database.getChapterCount(prevBookId);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("last" + prevBookName, String.valueOf(prevBookChapterCount));
          editor.apply();
          Intent intent = new Intent(ChapterActivity.this, ChapterActivity.class);
          intent.putExtra("Book", prevBookId);
          intent.putExtra("Chap", prevBookChapterCount);
          intent.putExtra("ChapQuant", prevBookChapterCount);
          intent.putExtra("BookName", prevBookName);
          if (fromDaily != 0) {
            finish();
          }
          startActivity(intent);
        }
        // The two directions use different transition animations.
        overridePendingTransition(R.anim.ahija_thereo,
            R.anim.runnin_hencef);
      }
      break;
      case "next": {
        stopSpeaking();
        if (chapter != chapterCount) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("last" + bookName, String.valueOf(chapter + 1));
          editor.apply();
          Intent intent = new Intent(ChapterActivity.this, ChapterActivity.class);
          intent.putExtra("Book", bookId);
          intent.putExtra("Chap", chapter + 1);
          intent.putExtra("ChapQuant", chapterCount);
          intent.putExtra("BookName", bookName);
          if (fromDaily != 0) {
            finish();
          }
          startActivity(intent);
        } else {
          int nextBookId = bookId + 1;
          // Past the last book, bookCount from preferences, nothing happens.
          if (nextBookId > bookCount) {
            return;
          }
          // The next book opens at chapter 1 with its own chapter count read from the database.
          String nextBookName = utils.convertText(database.getBookName(nextBookId), KirjatSpirit.textVariant);
          int nextBookChapterCount = database.getChapterCount(nextBookId);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("last" + nextBookName, String.valueOf(1));
          editor.apply();
          Intent intent = new Intent(ChapterActivity.this, ChapterActivity.class);
          intent.putExtra("Book", nextBookId);
          intent.putExtra("Chap", 1);
          intent.putExtra("ChapQuant", nextBookChapterCount);
          intent.putExtra("BookName", nextBookName);
          if (fromDaily != 0) {
            finish();
          }
          startActivity(intent);
        }
        overridePendingTransition(R.anim.inward_fruitfu,
            R.anim.israe_stroke);
      }
      break;
      default:
        break;
    }
  }

  public VerseAdapter createAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {

    return new VerseAdapter(context, R.layout.selah_remai, null, columns, viewIds, 2) {
      @Override
      public View getView(int pos, View inView, ViewGroup parent) {
        // The mark and bis columns are read from this cursor right after super.getView binds the
        // row, so they are expected to belong to the row at pos.
        currentCursor = getCursor();
        View v = super.getView(pos, inView, parent);
        holder = (VerseAdapter.ViewHolder) v.getTag();
        final TextView txt = holder.text;
        final TextView number = holder.number;
        TextView com = holder.comment;
        TextView note = holder.note;
        TextView header = holder.heading;
        ImageView mark = holder.menuButton;
        ImageView share = holder.shareButton;
        String verBody, textHeader, commentText, noteText, mark_value, bis_value;
        /* Set the appropriate text for each item view */
        verBody = String.valueOf(txt.getText());
        // The bound text is parsed again as HTML, so tags stored in texto render as formatting.
        txt.setText(Html.fromHtml(verBody));
        mark.setColorFilter(context.getResources().getColor(R.color.gparabPjyf));
        share.setColorFilter(context.getResources().getColor(R.color.lavmdjFvwgr));
        mark_value = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
        bis_value = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
        // The verse number is taken from the bound number view and must be a whole number for the
        // database lookups.
        final int verse = Integer.parseInt(number.getText().toString());
        final int verseId = (int) adapter.getItemId(pos);
        // Heading
        if (context.getResources().getString(R.string.wansweEtern).equals("1")) {
          textHeader = database.getHeading(bookIndex, chapter, verse);
          if (textHeader == null) {
            header.setVisibility(View.GONE);
          } else {
            header.setVisibility(View.VISIBLE);
            header.setText(textHeader);
          }
        } else {
          header.setVisibility(View.GONE);
        }
        // Commentary
        if (context.getResources().getString(R.string.gtakeTouche).equals("1")) {
          if (showComments) {
            com.setMovementMethod(ChapterLinkMovement.getInstance());
            commentText = database.getCommentary(bookIndex, chapter, verse);
            // Commentary shows only when both the captured flag and the current field are on; a
            // null result from the database hides it.
            if (commentText == null || !ChapterActivity.this.showComments) {
              com.setVisibility(View.GONE);
            } else {
              com.setVisibility(View.VISIBLE);
              com.setText(Html.fromHtml(commentText));
            }
          } else {
            com.setVisibility(View.GONE);
          }
        } else {
          com.setVisibility(View.GONE);
        }
        // Note
        if (context.getResources().getString(R.string.jfifteenScrib).equals("1")) {
          if (showNotes) {
            noteText = database.getNoteText(bookIndex, chapter, verse);
            if (noteText == null || !ChapterActivity.this.showNotes) {
              note.setVisibility(View.GONE);
            } else {
              note.setVisibility(View.VISIBLE);
              // Only the part before the first | is shown; for example "Pray|extra" shows "Pray".
              note.setText(noteText.split("\\|")[0]);
            }
          } else {
            note.setVisibility(View.GONE);
          }
        } else {
          note.setVisibility(View.GONE);
        }
        // A verse opened from the daily notification and not yet marked is painted with the accent
        // background and inverted text colors.
        if (fromDaily == 1 && verse == targetVerse && mark_value.equals("0")) {
          v.setBackgroundColor(accentColor);
          txt.setTextColor(backgroundColor);
          number.setTextColor(textSecondaryColor);
          mark.setColorFilter(textSecondaryColor);
          header.setTextColor(textSecondaryColor);
          share.setColorFilter(context.getResources().getColor(R.color.damnonAccurse));
        } else {
          v.setBackgroundColor(backgroundColor);
          txt.setTextColor(verseTextColor);
          number.setTextColor(accentColor);
          mark.setColorFilter(accentColor);
          header.setTextColor(noteTextColor);
          share.setColorFilter(context.getResources().getColor(R.color.lavmdjFvwgr));
          // mark_value is parsed as an index for getColorName; "0" keeps the row unmarked, where
          // the target verse gets xperformSmitt and other rows the page background.
          int mark_index = Integer.parseInt(mark_value);
          if (!mark_value.equals("0")) {
            v.setBackgroundColor(utils.colorByName(context, utils.getColorName(mark_index)));
            // In night mode 2, marked rows switch number, heading and icons to colors readable on
            // the mark background.
            if (nightMode == 2) {
              header.setTextColor(
                  context.getResources().getColor(R.color.qabimeleFellows));
              share.setColorFilter(
                  context.getResources().getColor(R.color.vsatisfJewry));
              mark.setColorFilter(
                  context.getResources().getColor(R.color.qabimeleFellows));
              number.setTextColor(
                  context.getResources().getColor(R.color.qabimeleFellows));
            }
          } else {
            v.setBackgroundColor(verse == targetVerse ? getResources().getColor(R.color.xperformSmitt) :
                backgroundColor);
          }
        }
        // A bis value of "1" sets the verse in italics, and any other value sets it back to
        // normal, since row views are reused.
        if (bis_value.equals("1")) {
          txt.setTypeface(null, Typeface.ITALIC);
        } else {
          txt.setTypeface(null, Typeface.NORMAL);
        }
        // With numbers hidden under both the captured flag and the field, the number keeps a 10 dp
        // width but is invisible, leaving a small indent.
        if (!ChapterActivity.this.showNumbers && !showNumbers) {
          number.setWidth(utils.dpToPx(context, 10.0F));
          number.setVisibility(View.INVISIBLE);
        }
        // Tapping a note opens it for this row's ID and marks NotesManager for release in
        // onDestroy.
        note.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            NotesManager.INSTANCE.openNote(context, verseId, 0);
            notesChanged = true;
          }
        });
        // The mark icon opens the same context menu as a long press on its row.
        mark.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                openContextMenu(v);
              }
            });
        // The share icon posts the verse to Facebook as a quote with the store link, the same
        // content as the long-press Facebook item.
        share.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                String FB_TEXT =
                    utils.buildShareText(context, "FB", bookName,
                        String.valueOf(chapter),
                        String.valueOf(verse), verBody);
                if (analytics != null) {
                  analytics.logEvent(context, "Verse", "Menu", "Facebook");
                }
                ShareLinkContent content =
                    new ShareLinkContent.Builder()
                        .setQuote(FB_TEXT)
                        .setContentUrl(Uri.parse(
                            "https://play.google.com/store/apps/details?id=" +
                                getPackageName() +
                                "&referrer=" +
                                "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" +
                                getPackageName()))
                        .build();
                new com.facebook.share.widget.ShareDialog(ChapterActivity.this).show(content);
              }
            });
        return v;
      }
    };
  }
}
