/*
 * Home screen that lists books in a grid and lets the user switch between three book lists with
 * tabs or swipes. selectTab stores the chosen list's content URI in currentUri, and the loader
 * with id 112 is created or restarted so that onCreateLoader queries that URI; onLoadFinished then
 * hands the cursor to the grid's adapter. Tab choice and the last tapped book are saved in
 * preferences and restored on the next launch, including the scroll offset inside the tab.
 * onCreate also counts launches to schedule a daily alarm and show dialogs, onBackPressed asks
 * before leaving, and onResume opens a screen named by the saved ExtraData value once.
 */
package audio.bible.free;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import adapter.ListCursorAdapter;
import audio.bible.free.lesserampru.FornicTurned;
import audio.bible.free.lesserampru.GathereNeighb;
import audio.bible.free.lesserampru.JerusBondag;
import audio.bible.free.lesserampru.MordecaShould;
import audio.bible.free.activities.NotesActivity;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.swiftlegions.InheriCaesars;
import audio.bible.free.swiftlegions.ThrougFaces;
import base.BaseActivity;
import app.reader.SwipeTouchListener;

import java.util.ArrayList;

public class YamweCountr
    extends BaseActivity
    implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Shared helper singletons; every analytics call below is still guarded by a null check.
     */
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper utils = AppHelper.INSTANCE;
    /**
     * Both are set to this at the start of onCreate, so they are null before that point.
     */
    private AppCompatActivity activity;
    private Context context;
    private Dialog exitDialog;
    private Dialog moreDialog, toolDialog;
    private GridView gridView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Starts with no cursor; the loader supplies one through onLoadFinished, and onLoaderReset and
     * onDestroy take it away again.
     */
    private ListCursorAdapter cursorAdapter;
    private TextView selectedBookView,
        subtitleView;

    private TextView firstTab, secondTab, thirdTab;
    /**
     * Passed straight to AppCompatDelegate.setDefaultNightMode, where 1 means night mode off and 2
     * means on; it is read from prefs with 1 as the default.
     */
    private int modType;
    /**
     * clickAdjacentTab compares this by reference, so it must hold one of the three URI objects
     * taken from InheriCaesars.getInstance().
     */
    private Uri currentUri;
    /**
     * Row id of the last tapped book, counted across the whole first-tab range and split by
     * splitIndex for the other two tabs.
     */
    private int lastBook;
    /**
     * "nulo" marks a launch with no "Ref" extra, so later equals calls never see null.
     */
    private String refExtra = "nulo";

    /**
     * Read from the "exits" preference, with a default parsed from a string resource; a value
     * above 0 lets the exit dialog show an interstitial.
     */
    private int exitCount;
    private boolean purchased;
    private String extraData;
    /**
     * Single digit appended after "1." to build the font scale in onResume.
     */
    private int fontSize;
    private ListCursorAdapter.ChangeListener listener;
    /**
     * Static, so the value parsed in onCreate stays visible to any code in the process that reads
     * it after that.
     */
    public static int splitIndex;
    /**
     * Maps the cursor column "nombre" to the text view in each grid cell; the item click listener
     * reads the book name back from that same view.
     */
    private final String[] fromColumns = {"nombre"};
    private final int[] toViewIds = {R.id.tenemySuffer};

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Detaches the cursor from the adapter and closes the one it held, so the grid keeps no
        // reference to data from the reset loader.
        if (cursorAdapter != null) {
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Runs 500 ms later on the grid's message queue. offset is 1-based and nothing happens for 0
     * or below; for example offset 5 selects position 4 and smooth-scrolls position 3 to the top
     * over 120 ms, leaving one row visible above the selection.
     */
    public void scrollToPositionDelayed(final GridView gridView, final int offset) {
        if (gridView != null) {
            gridView.postDelayed(new Runnable() {
                public void run() {
                    if (offset > 0) {
                        gridView.setSelection(offset - 1);
                        gridView.smoothScrollToPositionFromTop(offset - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }

    /**
     * The tab key is also what gets saved as "lastTab". Any unknown key falls through to the first
     * tab. lastBook is one id range split at splitIndex. For example, with splitIndex 10 and
     * lastBook 14, the second tab stays at the top and the third tab scrolls to offset 4.
     */
    public void selectTab(String tabLoaded, GridView gridView) {
        switch (tabLoaded) {
            case "fprovoPhara"://segunda pestaña
                secondTab.setBackgroundResource(R.drawable.togethe_peopl);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(getResources().getColor(R.color.qabimeleFellows));
                currentUri = InheriCaesars.getInstance().booksOldUri;
                // A lastBook beyond splitIndex belongs to the third tab, so this tab opens at the
                // top instead of scrolling to it.
                if (lastBook > splitIndex) {
                    scrollToPositionDelayed(gridView, 0);
                } else {
                    scrollToPositionDelayed(gridView, lastBook);
                }
                break;
            case "sburiedFollowe"://tercera pestaña
                thirdTab.setBackgroundResource(R.drawable.togethe_peopl);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(getResources().getColor(R.color.qabimeleFellows));
                secondTab.setTextColor(Color.WHITE);
                currentUri = InheriCaesars.getInstance().booksNewUri;
                // A lastBook equal to splitIndex gives offset 0 here, which scrolls nothing.
                if (lastBook < splitIndex) {
                    scrollToPositionDelayed(gridView, 0);
                } else {
                    scrollToPositionDelayed(gridView, lastBook - splitIndex);
                }
                break;
            case "dmattersKindre": //primera pestaña
            default:
                firstTab.setBackgroundResource(R.drawable.togethe_peopl);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(getResources().getColor(R.color.qabimeleFellows));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                currentUri = InheriCaesars.getInstance().booksUri;
                // The first tab covers the whole range, so lastBook is used as the offset without
                // any shift.
                scrollToPositionDelayed(gridView, lastBook);
                break;
        }
    }

    /**
     * "next" cycles first, second, third and back to first; "prev" runs the other way. An unknown
     * direction, or a currentUri that matches none of the three objects, returns without doing
     * anything.
     */
    public void clickAdjacentTab(String direction) {
        TextView nextOrPrev;
        switch (direction) {
            case "next":
                if (currentUri == InheriCaesars.getInstance().booksUri) {
                    nextOrPrev = secondTab;
                } else if (currentUri == InheriCaesars.getInstance().booksOldUri) {
                    nextOrPrev = thirdTab;
                } else if (currentUri == InheriCaesars.getInstance().booksNewUri) {
                    nextOrPrev = firstTab;
                } else {
                    return;
                }
                break;
            case "prev":
                if (currentUri == InheriCaesars.getInstance().booksUri) {
                    nextOrPrev = thirdTab;
                } else if (currentUri == InheriCaesars.getInstance().booksOldUri) {
                    nextOrPrev = firstTab;
                } else if (currentUri == InheriCaesars.getInstance().booksNewUri) {
                    nextOrPrev = secondTab;
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        // performClick runs the same listener as a tap, so a swipe also saves lastTab, scrolls to
        // the top and restarts the loader.
        nextOrPrev.performClick();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor newCursor) {
        // ensure the cursor is not closed
        if (!newCursor.isClosed()) {
            // The old cursor returned by swapCursor is not used or closed here.
            cursorAdapter.swapCursor(newCursor);
        }
    }

    /**
     * Muestra un popup para salir de la aplicación
     */
    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press, and super.onBackPressed is never called, so
        // back never closes the screen directly.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.possess_balaa, null);
        Button yes = layout.findViewById(R.id.yes);
        Button more = layout.findViewById(R.id.more);
        Button no = layout.findViewById(R.id.no);
        ImageView close = layout.findViewById(R.id.cruz_de_salir);
        exitDialog.setContentView(layout);
        // Showing a dialog from a finishing activity fails, so it is shown only while this
        // activity is still alive.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        // Leaving goes one of two ways: the interstitial helper, which receives exitCount, or
        // saving the session as ended and calling finishAffinity, which also finishes the
        // activities below this one in the task.
        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                /**No se saca anuncio si no hay opción de anuncios en exit, el anuncio ya esta listo y no se ha comprado la versión plus*/
                if ((exitCount > 0) && utils.isInterstitialReady(context) && !purchased &&
                    (((KirjatSpirit) getApplication()).getLaunchCount() > 1)) {
                    utils.showInterstitial(exitCount, context, activity);

                } else {
                    utils.saveSession(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });
        // Opens the link from the rhandsTalker string in a viewer and then ends the app the same
        // way as the yes button.
        more.setOnClickListener(view -> {
            exitDialog.dismiss();
            exitDialog.cancel();
            if (analytics != null) {
                analytics.logEvent(context, "Exit menu", "Button", "More");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.rhandsTalker)));
            startActivity(intent);
            utils.saveSession(getApplicationContext(), false);
            finishAffinity();
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creatio_jeremia);
        context = this;
        activity = this;
        // The static flags stop these one-time setup calls from running again when the activity is
        // recreated, for example after the night mode toggle.
        if (!KirjatSpirit.appInitialized) {
            utils.initializeApp(getApplicationContext());
        }
        if (!KirjatSpirit.servicesInitialized) {
            utils.initializeServices(context.getApplicationContext());
        }

        utils.setupWindow(context, getWindow());

        // Each tab view id has the same name as the key string that selectTab accepts and that the
        // click listeners save as lastTab.
        firstTab = findViewById(R.id.dmattersKindre);
        secondTab = findViewById(R.id.fprovoPhara);
        thirdTab = findViewById(R.id.sburiedFollowe);
        // splitIndex must be parsed before selectTab, since the tab scroll offsets depend on it.
        // A non-numeric resource throws NumberFormatException.
        splitIndex = Integer.parseInt(context.getString(R.string.hburntTvqsn));
        LinearLayout tabs_container = findViewById(R.id.pblasphWhosoev);
        // With fewer than 30 entries in the split, the tab bar is hidden, but swipes can still
        // switch lists through clickAdjacentTab.
        if (splitIndex < 30) {
            tabs_container.setVisibility(View.GONE);
        }
        /**SharedPreferences*/
        SharedPreferences prefs_ = PreferenceManager.getDefaultSharedPreferences(this);
        // The app's one store, separate from the default preferences in prefs_. Keys read here must be
        // written through prefs or prefsEditor.
        prefs = utils.getPreferences(context, getClass().getSimpleName());
        // Each value below falls back to its default when the key has never been written, for
        // example lastTab starts on "dmattersKindre" and modType on 1.
        KirjatSpirit.textVariant = prefs.getString("pazmpfshdBernice", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = (prefs.getString("lastTab", "dmattersKindre"));
        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", 1);
        String verTime = prefs_.getString("verTime", utils.defaultTime());
        // The default comes from a string resource and must parse as an integer, or onCreate
        // throws.
        exitCount = (prefs.getInt("exits", Integer.parseInt(getString(R.string.wunbelRqxei))));
        purchased = prefs.getBoolean("isPurchased", false);
        extraData = prefs.getString("ExtraData", "");
        /** Preferencias de permisos*/
        boolean p_l = pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean p_p = pub.devrel.easypermissions.EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean p_o = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        prefs_.edit().putBoolean("pref_perm_location", p_l).apply();
        prefs_.edit().putBoolean("pref_perm_state", p_p).apply();
        prefs_.edit().putBoolean("pref_perm_overlay", p_o).apply();

        // With readAgain false, defaults from the XML are written only on the first run, so values
        // the user has already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();
        /**Modo noche. TEMAS*/
        AppCompatDelegate.setDefaultNightMode(modType);
        //FIN SHARED PREFERENCES

        //Bundle
        Bundle extras = getIntent().getExtras();
        // getString returns null when "Ref" is missing, which the check below turns back into
        // "nulo".
        if (extras != null) {
            if (!extras.isEmpty()) {
                refExtra = extras.getString("Ref");
            }
        }
        if (refExtra == null || refExtra.isEmpty()) {
            refExtra = "nulo";
        }
        // FIN BUNDLE
        if (analytics != null) {
            analytics.logScreenView(this, "Home");
        }

        // seguimiento de la primera ejecucion
        if (refExtra.equals("Splash") || refExtra.equals("IntroActivity")) {
            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();
            //cargar la alarma solo si no se ha cargado nunca, y si el valor de la alarma es 1= true
            if ((isAlarm == 0) && (getResources().getString(R.string.fdyfoMandra).equals("1"))) {
                int h, m;
                // verTime must look like "H:M"; for example "08:05" gives h 8 and m 5, sent on as
                // "8:5". A value without a colon throws ArrayIndexOutOfBoundsException.
                String sc[] = verTime.split(":");
                m = Integer.parseInt(sc[1]);
                h = Integer.parseInt(sc[0]);
                utils.scheduleAlarm(1, h + ":" + m, context, "day", "instrroast.SyrianTrump", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }
            // Runs on every even launch from the second on: 2, 4, 6 and so on.
            if ((numRun >= 2) && (numRun % 2 == 0)) { //cada 2nd lanzamiento
                toolDialog = utils.createDialog(context, "tool");
            }

            //El dialog de more se lanza solo en ciertos lanzamientos
            if (((numRun == 3) || (numRun == 5) ||
                (numRun == 7) ||
                (numRun == 11) ||
                (numRun == 15) ||
                (numRun == 19) ||
                (numRun == 23) ||
                (numRun == 27) ||
                (numRun == 33) ||
                (numRun == 39) ||
                (numRun == 45)) && (utils.isInterstitialReady(context) && (refExtra != null))) {
                if (analytics != null) {
                    moreDialog = utils.buildMoreDialog(context, this);
                }

            }
        }// FIN DIAOLOGOS

        // Actionbar stuff
        ActionBar actionBar = getSupportActionBar();
        // Replaces the default title with a custom layout whose subtitle view becomes clickable
        // further down.
        if (actionBar != null) {
            // get the layout and get the TextViews by it's id:
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.spoken_foreto, null);
            subtitleView = layout.findViewById(R.id.mbowedFrien);
            // disable the default title element here
            actionBar.setDisplayShowTitleEnabled(false);
            // Set the custom view:
            actionBar.setCustomView(layout);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            String subtitle = getResources().getString(R.string.lchektUttermo);
            subtitleView.setText(subtitle);

        }

        //Grid View
        gridView = findViewById(R.id.ihidesWaxed);
        gridView.setTextFilterEnabled(true);
        // Value 1 is the single-choice mode, so at most one book cell stays checked.
        gridView.setChoiceMode(1);
        // select the tab by default
        selectTab(lastTab, gridView);

        //Gestor de cursores - Array Adapter y uri
        LoaderManager mLoaderManager = LoaderManager.getInstance(activity);
        // Id 112 is the one loader this screen uses; each tab listener restarts it with the same
        // id.
        mLoaderManager.initLoader(112, null, this);
        cursorAdapter = new ListCursorAdapter(context, R.layout.molec_robbe,
            null, fromColumns, toViewIds, 2) {
        };
        gridView.setAdapter(cursorAdapter);//asigno el cursor al gridview
        //Tabs Listeners
        firstTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                utils.scrollGridToTop(gridView, 1000);
                // Saves the tab before switching, so the next launch restores it through lastTab.
                prefsEditor.putString("lastTab", "dmattersKindre").apply();
                selectTab("dmattersKindre", gridView);
                // restartLoader discards the current loader and builds a new one, so the query
                // uses the URI that selectTab just set.
                LoaderManager.getInstance(activity).restartLoader(112, null, YamweCountr.this);
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                utils.scrollGridToTop(gridView, 1000);
                prefsEditor.putString("lastTab", "fprovoPhara").apply();
                selectTab("fprovoPhara", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, YamweCountr.this);
            }
        });
        thirdTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                utils.scrollGridToTop(gridView, 1000);
                prefsEditor.putString("lastTab", "sburiedFollowe").apply();
                selectTab("sburiedFollowe", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, YamweCountr.this);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int posit, long id) {
                // The grid position is not used; the row id becomes both the saved lastBook and
                // the "Book" extra, cast from long to int.
                selectedBookView = view.findViewById(R.id.tenemySuffer);
                String book_name = selectedBookView.getText().toString();
                prefsEditor.putInt("lastBook", (int) id);//guardo la referencia para ir directo a ella
                prefsEditor.apply();
                view.setSelected(true);
                Intent mIntent = new Intent(YamweCountr.this, FornicTurned.class);
                mIntent.putExtra("Book", (int) id);
                mIntent.putExtra("BookName", book_name);
                startActivity(mIntent);

            }
        });
        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home title", "Click", "Play");
                    moreDialog = utils.buildMoreDialog(context, YamweCountr.this);
                }

            }
        });
        // A swipe right moves to the previous tab and a swipe left to the next one.
        gridView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                clickAdjacentTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                clickAdjacentTab("next");
            }
        });
        // log session
        utils.logSession(KirjatSpirit.getSessionId());
    }

    /**end of onCreate()*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.thousan_things, menu);
        //Set Menu Elements Visibility
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // The store and video items stay in the menu only when the helper reports that feature as
        // enabled.
        if (!utils.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }
        if (!utils.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }
        // When night mode is on, the night item takes its alternate title.
        if (modType == 2) {
            nightItem.setTitle(getResources().getString(R.string.bmournGiving));

        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter, dialogs and listener so the destroyed activity is not held by
        // views or windows.
        utils.setActive(false, this);
        extraData = null;
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
        if (listener != null) {
            listener = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (moreDialog != null) {
            moreDialog.dismiss();
            moreDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
//aqui guarda un extra del intent, al salir siempre lo pongo en blanco
        final SharedPreferences globalPrefs = getApplicationContext().
            getSharedPreferences("BiblePreferences",
                Context.MODE_MULTI_PROCESS);
        // Clears ExtraData in the "BiblePreferences" file with an empty string, the same value
        // onResume treats as nothing to open.
        globalPrefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        // Each branch either handles the item itself and returns, or sets intent and falls through
        // to the single startActivity at the end.
        int id = item.getItemId();

        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);

        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);

        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, MordecaShould.class);

        } else if (id == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Night");

            }
            // Any modType other than 1 switches to 1, and 1 switches to 2. The value is saved
            // before recreate so that onCreate reads it back.
            if ((modType == 2) || (modType != 1)) {
                AppCompatDelegate.setDefaultNightMode(1);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(2);
                modType = 2;
            }

            // Guardar modo en preferencias
            prefs.edit().putInt("modType", modType).apply();
            recreate();
            return true;
        } else if (id == R.id.menu_rateus) {

            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Rate Us");
            }
            utils.rateApp(context);
            return true;
        } else if (id == R.id.menu_more) {

            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.rhandsTalker)));
        } else if (id == R.id.menu_feedback) {

            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Feedback");
            }
            // The message/rfc822 type limits the chooser to apps that send mail, with the address
            // and subject filled from resources.
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.bconscieFirstfr)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fcommaSurely) + ": " + this.getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, getResources().getString(R.string.ejehoshDivides));

        } else if (id == R.id.menu_settings) {

            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Settings");
            }
            intent = new Intent(this, ThrougFaces.class);

        } else if (id == R.id.menu_ads) {

            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Remove ads");
            }
            // If either of these resource strings is empty, the item is consumed and nothing
            // opens.
            if (getResources().getString(R.string.wtiszaLevit).equals("") || getResources().getString(R.string.ucyrusDesired).equals("")) {
                return true;
            } else {
                intent = new Intent(this, GathereNeighb.class);
            }

        } else if (id == R.id.menu_share) {

            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Share app");
            }
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.muxfryGlorifi));
            // The shared text is a resource string followed by a store link built from this app's
            // package name.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getResources().getString(R.string.bgoneSons) + "\n " +
                    "https://play.google.com/store/apps/details?" +
                    "id=" + getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, getResources().getString(R.string.othenceServic));


        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Store");
            }
            utils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Video");
            }
            utils.openFeature(context, "vid");
            return true;
        } else {

            // Unknown items are still reported as handled.
            return true;
        }
        startActivity(intent);
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not stop this method, so the code below still runs when the helper asks to
        // finish.
        if (utils.shouldFinish(this)) {
            finish();
        }
        // fontSize 0 gives "1.0f" and scale 1.0; fontSize 3 gives "1.3f" and scale 1.3.
        String fs = "1." + (fontSize) + "f";//1.?f
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fs));

        // Deep linking
        if (extraData != null) {
            if (!extraData.equals("")) {
                Intent ni = null;
                switch (extraData) {
                    case "Favorites":
                        ni = new Intent(context, FavoritesActivity.class);
                        break;
                    case "Random":
                        ni = new Intent(context, JerusBondag.class);
                        break;
                    case "Daily":
                        ni = new Intent(context, JerusBondag.class);
                        // Fields are read by position: 0 chapter count, 1 verse text, 2 book id, 3
                        // book name, 4 verse number, 5 chapter number, 7 background image. An
                        // empty list still opens the screen, with no extras.
                        ArrayList<String> dailyList = utils.getDailyVerse(context);
                        if (dailyList.size() > 0) {
                            int chapQuant = Integer.parseInt(dailyList.get(0));
                            String value = dailyList.get(1);
                            int bookId = Integer.parseInt(dailyList.get(2));
                            String bookName = dailyList.get(3);
                            int vn = Integer.parseInt(dailyList.get(4));
                            int cn = Integer.parseInt(dailyList.get(5));
                            int cq = Integer.parseInt(dailyList.get(6));
                            int imgBg = Integer.parseInt(dailyList.get(7));
                            ni.putExtra("ChapQuant", chapQuant);
                            ni.putExtra("v_text", value);
                            ni.putExtra("b_name", bookName);
                            ni.putExtra("v_number", vn);
                            ni.putExtra("c_number", cn);
                            ni.putExtra("b_id", bookId);
                            ni.putExtra("imgBg", imgBg);
                            ni.putExtra("from", "daily");
                        }
                        break;
                    case "Notes":
                        ni = new Intent(context, NotesActivity.class);
                        break;
                    case "Settings":
                        ni = new Intent(context, ThrougFaces.class);
                        break;
                }
                // An unrecognized value leaves ni null, so nothing opens and the value is kept for
                // the next onResume.
                if (ni != null) {
                    extraData = null;
                    prefs.edit().putString("ExtraData", "").apply();
                    ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(ni);
                }

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the same check as onResume, so the screen closes even if it is started without
        // being resumed.
        if (utils.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Falls back to the first tab's URI when selectTab has not set one yet. The id and bundle
        // are ignored; the null arguments ask for all columns and rows in the provider's default
        // order.
        if (currentUri == null) {
            currentUri = InheriCaesars.getInstance().booksUri;
        }
        return new CursorLoader(activity, currentUri,
            null, null, null, null);
    }

}
