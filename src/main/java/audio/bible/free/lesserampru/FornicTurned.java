/*
 * Shows the chapters of one book as a single-choice grid and opens the chosen chapter. onCreate
 * reads the book from intent extras, starts loader 112 and builds a cursor adapter. onCreateLoader
 * queries the chapter URI, onLoadFinished swaps the cursor in and counts rows, and onLoaderReset
 * swaps it out and closes it. A grid click stores the chapter under "last" plus the book name and
 * starts ChapterActivity. Tapping the title starts BookPlayer and sets needsRefresh, which makes
 * onStop and onDestroy stop playback. The options menu opens other screens, sharing, feedback and
 * a night toggle kept in modType.
 */
package audio.bible.free.lesserampru;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.ChapterCursorAdapter;
import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.activities.ChapterActivity;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.activities.NotesActivity;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.swiftlegions.InheriCaesars;
import audio.bible.free.swiftlegions.ThrougFaces;

import base.BaseActivity;
import player.BookPlayer;

public class FornicTurned extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper settings = AppHelper.INSTANCE;
    private GridView gridView;
    private ChapterCursorAdapter adapter;
    private String bookName;
    private String lastChapter;
    /**
     * Set only when a title tap starts playback, and it gates the player stop in onStop and
     * onDestroy.
     */
    private boolean needsRefresh;
    private Integer bookNumber;
    private TextView titleText;
    private TextView selectedText;
    private ChapterCursorAdapter.ViewHolder holder;
    /**
     * Row count of the latest loaded cursor, i.e. the number of chapters listed, forwarded to
     * ChapterActivity as ChapQuant.
     */
    private Integer chapterCount;
    private Dialog dialog;
    /**
     * Any non-zero value makes a grid click finish this screen before the chapter opens.
     */
    private Integer dailyFlag;
    private Context context;
    /**
     * Night-mode flag mirrored in the modType preference, where 2 selects night and 1 day. It is
     * read on creation and flipped by the night menu item.
     */
    private int modType;
    private int fontSize;
    private SharedPreferences preferences;

    /**
     * Maps the cursor column capitulo onto the chapter number view in each grid cell.
     */
    String[] fromColumns = {"capitulo"};
    int[] toViews = {R.id.zrctbwInclin};

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the previous cursor, which is closed here because the adapter no
            // longer references it.
            final Cursor cursor = adapter.swapCursor(null);
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
        adapter.swapCursor(newCursor);
        chapterCount = newCursor.getCount();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.manner_blood);
        context = this;
        settings.setupWindow(this, this.getWindow());

        KirjatSpirit.counter = 0;

        final ActionBar actionBarCompat = getSupportActionBar();

        if (analytics != null)
            analytics.logScreenView(this, "Chapters");

        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // Loader 112 delivers its cursor through onCreateLoader and onLoadFinished. initLoader
            // reuses an existing loader with the same id instead of starting a new query.
            LoaderManager.getInstance(this).initLoader(112, null, this);

            preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
            lastChapter = settings.getLastChapter(context, bookName);
            modType = preferences.getInt("modType", 1);
            fontSize = preferences.getInt("fontSize", 0);

            final int shortcutFlag = preferences.getInt("ShorcutInstalled", 0);
            final int numRun = preferences.getInt("numRun", 0);
            // Example: numRun 4 shows the dialog. numRun 5 creates the shortcut only if the stored
            // shortcut version differs from the current one and creation is allowed. numRun 0 or 1
            // does neither.
            if (numRun >= 2 && numRun % 2 == 0)
                dialog = settings.createDialog(context, "dial");
            else if (numRun >= 2 && shortcutFlag != settings.getShortcutVersion(context) && settings.canCreateShortcut(context))
                settings.createShortcut(context);

            if (actionBarCompat != null) {
                actionBarCompat.setDisplayHomeAsUpEnabled(true);
                actionBarCompat.setDisplayShowHomeEnabled(true);
                actionBarCompat.setDisplayShowTitleEnabled(false);

                // The custom action bar view replaces the hidden title, and its text view also
                // serves as the play control wired below.
                final View customNav = LayoutInflater.from(this).inflate(R.layout.spoken_foreto, null);
                titleText = customNav.findViewById(R.id.mbowedFrien);
                actionBarCompat.setCustomView(customNav);
                actionBarCompat.setDisplayShowCustomEnabled(true);

                titleText.setText(bookName);
            }

            gridView = findViewById(R.id.badverXcfwt);
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            adapter = new ChapterCursorAdapter(this, R.layout.engrav_enquir, null, fromColumns, toViews, 0x2) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final View view = super.getView(position, convertView, parent);
                    holder = (ChapterCursorAdapter.ViewHolder) view.getTag();
                    if (holder != null) {
                        final TextView text = holder.text;
                        // Highlight the chapter read last in this book
                        if (text.getText().toString().equals(lastChapter)) {
                            // Marking the item checked keeps the grid's single-choice state in
                            // line with the highlight.
                            gridView.setItemChecked(position, true);
                            text.setBackground(ContextCompat.getDrawable(context, R.drawable.shame_child));
                            text.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            // Cells are recycled, so this branch must reset background and color
                            // or a reused cell would keep the highlight.
                            text.setBackground(ContextCompat.getDrawable(context, R.drawable.bands_groun));
                            text.setTextColor(getResources().getColor(R.color.vsatisfJewry));
                        }
                    }
                    return view;
                }
            };
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                    selectedText = view.findViewById(R.id.zrctbwInclin);
                    // The chapter number is taken from the cell's text, so the cell must show a
                    // plain integer or valueOf throws.
                    final Integer chapter = Integer.valueOf(selectedText.getText().toString());
                    view.setSelected(true);
                    selectedText.setBackgroundResource(R.drawable.ihodp_breas);
                    selectedText.setTextColor(getResources().getColor(android.R.color.white));
                    final SharedPreferences.Editor editor = preferences.edit();
                    // The key is "last" plus the book name, so each book keeps its own last
                    // chapter.
                    editor.putString("last" + bookName, String.valueOf(chapter));
                    editor.apply();
                    final Intent chapterIntent = new Intent(FornicTurned.this, ChapterActivity.class);
                    chapterIntent.putExtra("Book", bookNumber);
                    chapterIntent.putExtra("Chap", chapter);
                    chapterIntent.putExtra("ChapQuant", chapterCount);
                    chapterIntent.putExtra("BookName", bookName);
                    // A non-zero daily flag finishes this screen first, so back from the chapter
                    // does not return to this grid.
                    if (!dailyFlag.equals(0))
                        finish();
                    startActivity(chapterIntent);
                }
            });
        }

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback covers the whole book by number. The flag makes onStop and onDestroy
                // stop it later.
                BookPlayer.INSTANCE.play(context, bookNumber);
                needsRefresh = true;
            }
        });

        if (lastChapter != null) {
            // Posted so the selection runs after the grid has been laid out. The stored chapter
            // number is used directly as the grid position.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(lastChapter));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.thousan_things, menu);
        final MenuItem nightItem = menu.findItem(R.id.menu_night);
        final MenuItem shopItem = menu.findItem(R.id.menu_store);
        final MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video entries stay visible only when their feature keys are enabled. In
        // night mode the night item gets an alternate title.
        if (!settings.isFeatureEnabled(context, "str"))
            shopItem.setVisible(false);
        if (!settings.isFeatureEnabled(context, "vid"))
            videoItem.setVisible(false);
        if (modType == 2)
            nightItem.setTitle(getResources().getString(R.string.bmournGiving));
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the cursor and adapter drops the grid's references to them. Playback stops
        // only if this screen started it, and an open dialog is dismissed so its window does not
        // outlive the activity.
        if (adapter != null)
            adapter.swapCursor(null);
        if (gridView != null)
            gridView.setAdapter(null);
        if (holder != null)
            holder = null;
        if (needsRefresh)
            BookPlayer.INSTANCE.stop();
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;

        // Branches that set i fall through to the single startActivity at the end. Branches with
        // their own action return early.
        if (item.getItemId() == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
            i = new Intent(this, FavoritesActivity.class);
        } else if (item.getItemId() == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Notes");
            i = new Intent(this, NotesActivity.class);
        } else if (item.getItemId() == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Marked");
            i = new Intent(this, MordecaShould.class);
        } else if (item.getItemId() == R.id.menu_night) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Night");
            // Any value other than 1 switches to day mode. For example, modType 2 or 3 becomes 1,
            // and 1 becomes 2.
            final int modType = this.modType;
            if (modType == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                this.modType = 1;
            } else if (modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                this.modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                this.modType = 2;
            }
            // The new mode is stored before recreate, so the next onCreate and onCreateOptionsMenu
            // read it.
            preferences.edit().putInt("modType", this.modType).apply();
            recreate();
            return true;
        } else if (item.getItemId() == R.id.menu_rateus) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
            settings.rateApp(context);
            return true;
        } else if (item.getItemId() == R.id.menu_more) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "More apps");
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(this.getResources().getString(R.string.rhandsTalker)));
        } else if (item.getItemId() == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
            // The message/rfc822 type steers the chooser toward apps that handle email.
            i = new Intent(android.content.Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getResources().getString(R.string.bconscieFirstfr)});
            i.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.fcommaSurely) + ": " + this.getPackageName());
            i.setType("message/rfc822");
            i = Intent.createChooser(i, this.getResources().getString(R.string.ejehoshDivides));
        } else if (item.getItemId() == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Settings");
            i = new Intent(this, ThrougFaces.class);
        } else if (item.getItemId() == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
            // If either of these two string resources is empty, the click is consumed without
            // opening anything.
            if (context.getResources().getString(R.string.wtiszaLevit).equals("") ||
                    context.getResources().getString(R.string.ucyrusDesired).equals(""))
                return true;
            else
                i = new Intent(this, GathereNeighb.class);
        } else if (item.getItemId() == R.id.menu_share) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Share app");
            i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.muxfryGlorifi));
            // The shared text ends with a store link built from this app's package name.
            i.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.bgoneSons) + "\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            i.setType("text/plain");
            i = Intent.createChooser(i, this.getResources().getString(R.string.othenceServic));
        } else if (item.getItemId() == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Store");
            settings.openFeature(context, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Video");
            settings.openFeature(context, "vid");
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The home arrow behaves like back, then still passes the item to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        this.startActivity(i);
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Finishing and restarting with the same intent makes a fresh instance run onCreate, so
        // the last chapter, mode and font size are read again.
        this.finish();
        this.startActivity(this.getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Font scale built from the stored size, e.g. "1.2f"
        final String customFontSize = "1." + String.valueOf(fontSize) + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(customFontSize));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Playback started from the title stops as soon as the screen is no longer visible.
        if (needsRefresh)
            BookPlayer.INSTANCE.stop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Projection and selection are null, and the book number travels in the sort-order
        // argument. The provider behind chapsUri decides how that value shapes the rows returned.
        Uri chaptersUri = InheriCaesars.getInstance().chapsUri;
        return new CursorLoader(
                this, // Parent activity context
                chaptersUri,
                null,
                null,
                null,   // No selection arguments
                String.valueOf(bookNumber));
    }
}
