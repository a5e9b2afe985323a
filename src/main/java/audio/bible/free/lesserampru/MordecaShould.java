/*
 * Shows a list of verse rows that a CursorLoader (id 112) queries from the content URI, and offers
 * per-verse actions plus app-wide navigation. onCreate opens the BibleDatabase, builds the list
 * with a non-selectable header and a loading overlay, and starts the loader. onLoadFinished hands
 * the cursor to a VerseCursorAdapter. The adapter's getView restyles each row from the cursor's
 * mark, bis and libro columns, and adds commentary and footnotes from the database. A long press
 * or the row's menu button opens a context menu whose actions act on the pressed row. Favoriting,
 * clearing a mark and tapping a row restart the loader so the list re-queries. onDestroy releases
 * the cursor, adapter and database.
 */
package audio.bible.free.lesserampru;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.R;
import audio.bible.free.activities.FavoritesActivity;
import audio.bible.free.activities.NotesActivity;
import audio.bible.free.YamweCountr;
import audio.bible.free.swiftlegions.Analytics;
import audio.bible.free.swiftlegions.AppHelper;
import audio.bible.free.swiftlegions.InheriCaesars;
import audio.bible.free.swiftlegions.ThrougFaces;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import base.BaseActivity;
import adapters.VerseCursorAdapter;
import app.reader.BibleDatabase;
import app.chapters.NotesManager;

public class MordecaShould extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate with no cursor. The loader callbacks swap cursors in and out of it.
     */
    private VerseCursorAdapter adapter;
    /**
     * Reassigned to the adapter's cursor in getView and in onContextItemSelected. onDestroy closes
     * whatever it holds last.
     */
    private Cursor currentCursor;
    private ListView listView;

    private RelativeLayout loadingContainer;
    private final AppHelper helper = AppHelper.INSTANCE;
    public Context context;
    private ViewGroup rootView;
    /**
     * Overwritten with the holder of whichever row getView rendered last. onDestroy clears it.
     */
    private VerseCursorAdapter.VerseViewHolder holder;
    private AppCompatActivity host;
    private BibleDatabase db;

    /**
     * The same URI is queried in onCreateLoader and is passed to notifyChange after a mark is
     * cleared.
     */
    private final Uri contentUri = InheriCaesars.getInstance().highUri;
    private TextView v_name;
    /**
     * Read once in onCreate from the fontSize preference, default 0. onResume turns it into a
     * scale factor.
     */
    private int fontSize;
    /**
     * Taken from the "Ver" extra. 0, also the value when there are no extras, means no scrolling.
     * It is used as a list position, and the header takes position 0.
     */
    private int verseIndex;
    private SharedPreferences preferences;
    private final Analytics analytics = Analytics.INSTANCE;

    /**
     * Paired by index with toViews, so texto binds to itahtimhMelchiz, numero to ver_num and
     * capitulo to ver_chap.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};

    int[] toViews = {R.id.itahtimhMelchiz, R.id.ver_num, R.id.ver_chap};
    /**
     * Background for rows whose mark is "0". onCreateContextMenu compares a row's background with
     * it to choose the title of the mark item.
     */
    private int highlightColor;
    /**
     * Set when a note is opened from the context menu, so onDestroy calls NotesManager.release
     * only if a note was opened.
     */
    private boolean notesChanged;


    /**
     * Detaches the cursor from the adapter and closes the cursor it held, so the list stops
     * reading rows from it.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Hides the loading overlay built in onCreate and binds the new rows. swapCursor leaves the
     * previous cursor open rather than closing it.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor newCursor) {
        loadingContainer.setVisibility(View.INVISIBLE);

        adapter.swapCursor(newCursor);

        // An empty result keeps the list empty and shows the hjdgPlain message as a long snackbar.
        if (newCursor.getCount() == 0) {
            helper.showSnackbar(context,rootView, String.valueOf(getResources().getText(R.string.hjdgPlain)), "LONG", 0);

        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The header added in onCreate takes position 0, so list position p maps to cursor row p - 1.
     * For example, pressing the first verse gives position 1 and moves the cursor to row 0.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        currentCursor = adapter.getCursor();
        currentCursor.moveToPosition(position - 1);
        // Menu actions run only when the cursor has rows. Otherwise the item falls through to the
        // superclass.
        if (currentCursor.getCount() != 0 && currentCursor != null) {

            LinearLayout v = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
            TextView verseText = holder.verseNumber;
            TextView verse = holder.verseText;
            TextView commentText = holder.comment;
            TextView footnote = holder.footnote;
            TextView chapterText = holder.chapterNumber;
            TextView bookName = holder.bookName;

            // Values come from the row's views, so they hold the text getView displayed, not the
            // raw cursor columns.
            String commentTextValue = String.valueOf(commentText.getText());
            String footnoteValue = String.valueOf(footnote.getText());
            // info.id is the adapter's row id for the pressed item. It is the key for the
            // favorite, mark and note actions.
            String id = String.valueOf(info.id);
            String ver = String.valueOf(verseText.getText());
            // getView shows the chapter as "3:", so the colon is removed here to get back "3".
            String chap = String.valueOf(chapterText.getText()).replace(":", "");
            String verText = String.valueOf(verse.getText());
            String b_name = String.valueOf(bookName.getText());
            // Three share-text variants are built up front: FB for the Facebook dialog, Other for
            // the generic share and copy, WA for WhatsApp.
            String verTemplateFB = helper.buildShareText( context,"FB",b_name, chap, ver, verText);
            String verTemplate = helper.buildShareText( context,"Other",b_name, chap, ver, verText);
            String verTemplateWs = helper.buildShareText( context,"WA",b_name, chap, ver, verText);
            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                // The return value of toggleFavorite picks which of two messages is shown.
                if (db.toggleFavorite(id)) {
                    helper.showSnackbar(context,rootView, String.valueOf(getResources().getText(R.string.ddedicatFinall)), "SHORT", 1);
                } else {
                    helper.showSnackbar(context,rootView, String.valueOf(getResources().getText(R.string.iumofbKnowle)), "SHORT", 1);
                }
                // Restarting the loader re-queries the URI so the list redraws with the changed
                // data.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            } else if (itemId == R.id.share) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qfamiliaForwar));
                shareIntent.putExtra(Intent.EXTRA_TEXT, verTemplate);
                shareIntent.setType("text/plain");
                // The generic share goes through a system chooser with a plain-text body.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.iconsenSight)));
                return true;
            } else if (itemId == R.id.whats) {
                // When WhatsApp is not installed nothing happens, yet the item is still reported
                // as handled. A missing target activity is swallowed.
                if (helper.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, verTemplateWs);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (android.content.ActivityNotFoundException ignored) {
                    }
                }
                return true;
            } else if (itemId == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                }
                // The Facebook post quotes the verse and links to the app's Play Store page. Both
                // the id and the referrer term are built from this package name.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(verTemplateFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                ShareDialog facebookSharer = new ShareDialog(this);
                facebookSharer.show(content);
                return true;
            } else if (itemId == R.id.note) {
                // info.id is the row id of the pressed verse. Setting notesChanged makes onDestroy
                // call release once, not on every edit.
                NotesManager.INSTANCE.openNote(context, Integer.parseInt(id),3);
                notesChanged = true;
                return true;
            } else if (itemId == R.id.copy) {
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (myClipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verTemplate);
                    myClipboard.setPrimaryClip(clip);
                    helper.showSnackbar(context,rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.copycom) {
                if (!commentTextValue.equals("")) {
                    ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (myClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentTextValue);
                        myClipboard.setPrimaryClip(clip);
                        helper.showSnackbar(context,rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT", 0);
                    }
                }
                return true;
            } else if (itemId == 7777) {
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (myClipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), footnoteValue);
                    myClipboard.setPrimaryClip(clip);
                    helper.showSnackbar(context,rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.mark) {
                // setMark with 0 clears the highlight. notifyChange then alerts observers of the
                // URI, and the restart reloads this list directly.
                db.setMark(id, 0);
                helper.showSnackbar(context,rootView, String.valueOf(getResources().getText(R.string.xchambRebuke)), "SHORT", 0);
                context.getContentResolver().notifyChange(contentUri, null);
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            } else if (itemId == R.id.share_as_img) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                }
                // libro is read from the cursor row chosen by the position - 1 mapping above. It
                // gives the book id for the chapter count and for the image screen.
                int b_id = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                int c_number = db.getChapterCount(b_id);
                Intent imgIntent = new Intent(context, JerusBondag.class);
                imgIntent.putExtra("ChapQuant", c_number);
                imgIntent.putExtra("v_text", verText);
                imgIntent.putExtra("b_name", b_name);
                // ver and chap must parse as integers here. Text that is not numeric throws
                // NumberFormatException.
                imgIntent.putExtra("v_number", Integer.parseInt(ver));
                imgIntent.putExtra("c_number", Integer.parseInt(chap));
                imgIntent.putExtra("b_id", b_id);
                imgIntent.putExtra("imgBg", helper.getImageBackground(context));
                imgIntent.putExtra("ref", "Verses");
                imgIntent.putExtra("from", "verse");
                // A unique timestamp action makes each launch intent differ from earlier ones
                // under Intent.filterEquals.
                imgIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgIntent);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.cease_agains);
        context = this;
        host = this;
        helper.setupWindow(this, this.getWindow());
        // The title comes from a custom action-bar view, and v_name is assigned only inside this
        // block.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View cView = inflater.inflate(R.layout.spoken_foreto, null);
            v_name = cView.findViewById(R.id.mbowedFrien);
            actionBar.setCustomView(cView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Resets a static counter shared through KirjatSpirit.
        KirjatSpirit.counter = 0;

        if (analytics != null) {
            analytics.logScreenView(this,"Highlighted");
        }
        v_name.setText(getResources().getString(R.string.yentangSpring));
        preferences = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        fontSize = preferences.getInt("fontSize", 0);
        // textVariant is stored statically in KirjatSpirit, and getView passes it to convertText
        // for the verse text and the book name.
        KirjatSpirit.textVariant = preferences.getString("pazmpfshdBernice", "DEFAULT");

        // The callbacks use adapter and loadingContainer, which are assigned later in this method.
        // LoaderManager delivers results only after onCreate has returned.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        // The overlay below uses the same color.
        this.highlightColor = getResources().getColor(R.color.idhnzyHypocr);
        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verseIndex = extras.getInt("Ver");
        }
        // Opened here and closed in onDestroy. getView and the menus query it for the whole life
        // of the screen.
        db = BibleDatabase.getInstance(context);
        db.open();
        listView = findViewById(R.id.ehundredCircum);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The overlay covers the content area, added after the layout, with a large spinner
        // centred in a 100 by 100 pixel box. onLoadFinished hides it.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.idhnzyHypocr));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same spinner is also set as the list's empty view.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(100, 100);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        loadingContainer.addView(progressBar, lParams);
        rootView.addView(loadingContainer);

        TextView bookTitle = new TextView(this);
        bookTitle.setText(getResources().getString(R.string.yentangSpring));
        bookTitle.setTextSize(34);
        bookTitle.setTextColor(getResources().getColor(R.color.gparabPjyf));
        bookTitle.setPadding(helper.dpToPx(context,15), helper.dpToPx(context,15), 0, helper.dpToPx(context,15));
        bookTitle.setGravity(Gravity.START);
        // A view that was just created has no layout params yet, so the else branch normally
        // builds new list params.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) bookTitle.getLayoutParams();
        if (params != null) {
            params.width = AbsListView.LayoutParams.MATCH_PARENT;
            params.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        bookTitle.setLayoutParams(params);


        // Passing false makes the header unselectable. It still shifts every verse position by
        // one.
        listView.addHeaderView(bookTitle, null, false);

        // Starts with no cursor until the loader delivers one.
        adapter = new VerseCursorAdapter(this, R.layout.mizpeh_belie, null, fromColumns, toViews, 2, 1) {
            // super.getView binds the three mapped columns. This override then replaces the text
            // and styling, and makes several database lookups for every row it renders.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                holder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
                currentCursor = this.getCursor();
                final TextView verseText = holder.verseText;
                final TextView verseNum = holder.verseNumber;
                final TextView chapterNum = holder.chapterNumber;
                final TextView bookName = holder.bookName;
                TextView comment = holder.comment;
                TextView footnotes = holder.footnote;
                ImageView favorite = holder.menuButton;
                final ImageView share = holder.shareButton;
                final String verChap = String.valueOf(chapterNum.getText());
                final String verNum = String.valueOf(verseNum.getText());
                final String processedVerse = helper.convertText(verseText.getText().toString(), KirjatSpirit.textVariant);
                String markText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // At this point the chapter text is still the bare column value, with no colon.
                // For example, capitulo "3" parses to 3 and is shown as "3:" after the setText
                // below.
                final int chapter = Integer.parseInt(verChap);
                final int verse = Integer.parseInt(verNum);
                final int bookInt = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));// book id
                // b, the index from getBookIndex, is the key for the commentary and footnote
                // lookups. bookInt, the raw libro value, is used for the book name, chapter count
                // and opening the chapter.
                final int b = db.getBookIndex(bookInt);
                final String bookTitle = helper.convertText(db.getBookName(bookInt), KirjatSpirit.textVariant);
                verseText.setText(Html.fromHtml(processedVerse));
                bookName.setText(bookTitle);
                chapterNum.setText(String.format("%s:", verChap));
                // A mark of "0" means no highlight, which gives the default background and colors.
                // Any other value is parsed to an int and mapped to a color name and then to a
                // color.
                if (!markText.equals("0")) {
                    int colorFromDB = helper.colorByName( context,helper.getColorName(Integer.parseInt(markText)));
                    v.setBackgroundColor(colorFromDB);
                    // Only modType 2 recolors the text and icons of highlighted rows.
                    if (preferences.getInt("modType", 1) == 2) {
                        chapterNum.setTextColor(v.getContext().getResources().getColor(R.color.qabimeleFellows));
                        verseNum.setTextColor(v.getContext().getResources().getColor(R.color.qabimeleFellows));
                        bookName.setTextColor(v.getContext().getResources().getColor(R.color.qabimeleFellows));
                        share.setColorFilter(v.getContext().getResources().getColor(R.color.vsatisfJewry));
                        favorite.setColorFilter(v.getContext().getResources().getColor(R.color.qabimeleFellows));
                    }
                } else {
                    v.setBackgroundColor(highlightColor);
                    favorite.setColorFilter(v.getContext().getResources().getColor(R.color.gparabPjyf));
                    chapterNum.setTextColor(v.getContext().getResources().getColor(R.color.vsatisfJewry));
                    verseNum.setTextColor(v.getContext().getResources().getColor(R.color.vsatisfJewry));
                    bookName.setTextColor(v.getContext().getResources().getColor(R.color.vsatisfJewry));
                    share.setColorFilter(v.getContext().getResources().getColor(R.color.lavmdjFvwgr));
                }

                // A bis value of "1" shows the verse in italics, and every other value shows it
                // upright.
                verseText.setTypeface(null, (bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL));
                String commentTextVal = null;
                // Commentary is looked up only when the gtakeTouche resource is "1". Otherwise it
                // stays null and the comment view is hidden.
                if (getResources().getString(R.string.gtakeTouche).equals("1")) {
                    commentTextVal = db.getCommentary(b, chapter, verse);
                }
                if (commentTextVal != null) {
                    comment.setVisibility(View.VISIBLE);
                    comment.setText(Html.fromHtml(commentTextVal));
                } else {
                    comment.setVisibility(View.GONE);
                    comment.setText("");
                }
                String footnoteResult = null;
                if (getResources().getString(R.string.jfifteenScrib).equals("1")) {
                    footnoteResult = db.getNoteText(b, chapter, verse);
                }
                if (footnoteResult != null) {
                    footnotes.setVisibility(View.VISIBLE);
                    // Only the part before the first '|' is shown. For example, "a|b" shows "a",
                    // and text with no bar is shown whole.
                    String[] splitres = footnoteResult.split("\\|");
                    footnotes.setText(splitres[0]);
                } else {
                    footnotes.setVisibility(View.GONE);
                    footnotes.setText("");
                }


                // Tapping a row opens its chapter at this verse, passing the book's chapter count.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        helper.openChapter( context,bookTitle, chapter, bookInt, verse, db.getChapterCount(bookInt), 0);
                    }
                });
                // Calls openContextMenu with the row's menu button view.
                favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The FB share text uses the values this row captured at render time,
                        // including the converted verse text.
                        final String verTemplate = helper.buildShareText( context,"FB", bookTitle, verChap, verNum, processedVerse);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(verTemplate)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog facebookSharer = new ShareDialog(host);
                        facebookSharer.show(content);
                    }
                });
                return v;
            }
        };


        listView.setAdapter(adapter);
        // Registering the list gives long-pressed rows the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Marks the tapped view as selected and restarts the loader.
                LoaderManager.getInstance(host).restartLoader(112, null, MordecaShould.this);
            }
        });

        if (verseIndex != 0) {
            // Posting defers the selection until the list can apply it.
            listView.post(new Runnable(){
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });
        }
    }

    /**
     * Changes visibility and titles to suit the pressed row. The listen item is always hidden.
     */
    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.house_after, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem highlight = menu.findItem(R.id.mark);
        MenuItem shareW = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout v1 = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) v1.getTag();

        TextView commentText = holder.comment;
        TextView footnote = holder.footnote;

        String id = String.valueOf(info.id);
        String commentTextValue = String.valueOf(commentText.getText());
        String footnoteValue = String.valueOf(footnote.getText());
        listen.setVisible(false);
        if (getResources().getString(R.string.gtakeTouche).equals("0")) {
            copycom.setVisible(false);
        }
        // Copy-comment is hidden when the comment is empty or when its text equals the
        // ljudgmenImputed string.
        if (commentTextValue.equals("") || commentTextValue.contentEquals(context.getResources().getText(R.string.ljudgmenImputed))) {
            copycom.setVisible(false);
        }

        if (getResources().getString(R.string.jfifteenScrib).equals("0")) {
            note.setVisible(false);
        } else {
            // When footnotes are enabled and the row shows one that differs from the gconteFqxrn
            // text, the note item is retitled and a footnote-copy item with id 7777 and order 9 is
            // added.
            if (!footnoteValue.equals("")) {
                if (!footnoteValue.contentEquals(context.getResources().getText(R.string.gconteFqxrn))) {
                    note.setTitle(getResources().getText(R.string.bxrtopVirgins));
                    menu.add(0, 7777, 9, context.getResources().getText(R.string.cmichaelElime));
                }

            }
        }
        // The WhatsApp item is shown only when WhatsApp is installed, matching the check in
        // onContextItemSelected.
        if (helper.isWhatsAppInstalled(context)) {
            shareW.setVisible(true);
        } else {
            shareW.setVisible(false);
        }
        // The favorite item gets the pimageRcksf title when the row's id is already a favorite.
        if (db.isFavorite(id)) {
            fav.setTitle(getResources().getText(R.string.pimageRcksf));
        }
        // getView always sets the row background with setBackgroundColor, which makes it a
        // ColorDrawable. That is why the cast holds.
        int colorFromDB = ((ColorDrawable) v1.getBackground()).getColor();
        if (colorFromDB == highlightColor) {
            highlight.setTitle(getResources().getText(R.string.barmedAlways));
        } else {
            highlight.setTitle(getResources().getText(R.string.qfzmvsUpward));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are turned on before inflating. Store and video depend on feature flags,
        // and menu_high is always hidden.
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.prince_neither, menu);
        MenuItem sync = menu.findItem(R.id.menu_high);
        MenuItem str = menu.findItem(R.id.menu_store);
        MenuItem vid = menu.findItem(R.id.menu_video);

        if (!helper.isFeatureEnabled( context,"str")) {
            str.setVisible(false);
        }
        if (!helper.isFeatureEnabled( context,"vid")) {
            vid.setVisible(false);
        }
        sync.setVisible(false);
        return true;
    }


    /**
     * The adapter is detached before the last cursor is closed. The database is closed last, with
     * this class's simple name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }
        // release runs only if a note was opened on this screen.
        if (notesChanged) NotesManager.INSTANCE.release();
        if (db != null) {
            db.close(host.getClass().getSimpleName());
        }
    }

    /**
     * Most branches set intent, which is started at the end. Store, video, the ads guard and the
     * fall-through cases return early instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Feedback");
            }
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.bconscieFirstfr)});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fcommaSurely) + ": " + this.getPackageName());
            mailIntent.setType("message/rfc822");
            intent = Intent.createChooser(mailIntent, getResources().getString(R.string.ejehoshDivides));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Settings");
            }
            intent = new Intent(this, ThrougFaces.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Store");
            }
            helper.openFeature( context,"str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Video");
            }
            helper.openFeature( context,"vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Remove ads");
            }
            // The purchase screen opens only when both the signature and sku resources are
            // non-empty. Otherwise the click is consumed with no effect.
            final String signature = context.getResources().getString(R.string.wtiszaLevit);
            final String sku = context.getResources().getString(R.string.ucyrusDesired);
            if (signature.equals("") || sku.equals("")) {
                return true;
            }
            intent = new Intent(this, GathereNeighb.class);
        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "High menu", "Click", "Home");
            }
            intent = new Intent(this, YamweCountr.class);
        } else if (id == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The font scale comes from text joining. A stored 0 gives "1.0f", which is 1.0, and 3 gives
     * 1.3. The local variable shadows the field.
     */
    @Override
    public void onResume() {
        super.onResume();
        String fontSizePx = "1." + fontSize + "f";
        float fontSize = Float.parseFloat(fontSizePx);
        helper.applyFontScale( this,getResources().getConfiguration(), fontSize);
        // Every resume stores an empty ExtraData preference.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Queries every column of the URI with no selection or sort order. The id is not checked, and
     * only 112 is ever used.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(context, contentUri, null, null, null, null);
    }

}
