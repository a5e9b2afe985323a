/*
 * Shows the verses that carry user notes, loaded by a CursorLoader from a content URI and bound
 * through an anonymous VerseCursorAdapter subclass. That subclass restyles every row for highlight
 * colour, italics, commentary and caption. The row menu icon and long press both open a context
 * menu whose actions share, copy, toggle favorites, mark, open the note editor or share as an
 * image. Marking an unmarked verse opens a colour bottom sheet: showColorSheet stores the verse
 * details in SharedPreferences and btrulyPutti reads them back when a sheet button is tapped.
 * Data-changing actions restart loader 112 so the list is re-queried. onCreate opens the
 * BibleDatabase and onDestroy detaches the cursor, releases the note editor if it was used and
 * closes the database.
 */
package audio.bible.free.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import adapters.VerseCursorAdapter;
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

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.reader.BibleDatabase;

import java.lang.ref.WeakReference;

import app.chapters.NotesManager;

/**
 * Acts as the callbacks for loader id 112. Every initLoader and restartLoader call in this class
 * uses that id, so each restart re-queries the same notes URI and swaps a fresh cursor into the
 * adapter.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set to this in onCreate. The adapter's click listeners and the helper calls use it as their
	 * Context.
	 */
	public Context context;
	private BibleDatabase db;
	private ListView verseList;
	/**
	 * Also points at this activity. showColorSheet checks isFinishing on it before showing the
	 * sheet, and onDestroy passes its simple class name to db.close.
	 */
	private androidx.appcompat.app.AppCompatActivity host;
	private SharedPreferences prefs;
	/**
	 * fontSize is read once in onCreate and turned into a font scale in onResume. initialVerse is
	 * the list position to scroll to on open, where 0 means no scroll. unmarkedColor is the
	 * background of rows without a highlight and the colour the context menu compares against.
	 */
	private int fontSize, initialVerse, unmarkedColor;
	private ViewGroup rootView;
	private VerseCursorAdapter adapter;
	/**
	 * Refreshed from the adapter in getView and onContextItemSelected. onDestroy closes whatever
	 * cursor it last held.
	 */
	private Cursor currentCursor;
	/**
	 * Parallel to toViewIds: the column at index i is bound into the view with the id at index i,
	 * so both arrays must keep the same length and order.
	 */
	String[] fromColumns = {"texto","numero","capitulo","notas","date"};
	int[] toViewIds = {
			R.id.itahtimhMelchiz,
			R.id.ver_num,
			R.id.ver_chap,
			R.id.cwalkingWithin,
			R.id.note_date};
	private TextView headerView;
	private RelativeLayout loadingLayout;
	private BottomSheetDialog sheetDialog;
	/**
	 * Holder of the row most recently built in getView. onDestroy clears it.
	 */
	private VerseCursorAdapter.VerseViewHolder currentHolder;
	/**
	 * Set whenever the note editor is opened from the sheet or the context menu. onDestroy calls
	 * NotesManager.release only when this is true.
	 */
	private boolean notesChanged;
	private final Analytics tracker = Analytics.INSTANCE;
	private final AppHelper helper = AppHelper.INSTANCE;
	/**
	 * Posts the delayed snackbar from onNewIntent. onPause and onDestroy remove that runnable
	 * again.
	 */
	private final WeakActivityHandler handler = new WeakActivityHandler(this);
	/**
	 * Kept so that onPause and onDestroy can cancel the snackbar runnable if it has not run yet.
	 */
	private Runnable pendingRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ephrai_priva);
		context = this;
		host = this;

		// Runs right after setContentView and before the action bar is configured.
		helper.setupWindow(NotesActivity.this,getWindow());

		// Get hosting Actionbar
		androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();

		// The inflated custom action bar view supplies headerView, whose text is set further down.
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);

			LayoutInflater inflater = LayoutInflater.from(this);
			final View customView = inflater.inflate(R.layout.spoken_foreto, null);
			headerView = customView.findViewById(R.id.mbowedFrien);
			actionbar.setCustomView(customView);
			actionbar.setDisplayShowCustomEnabled(true);
		}

		// Set locals and activity UI
		KirjatSpirit.counter = 0;
		if(tracker!=null) {
			tracker.logScreenView(NotesActivity.this,"Notes");
		}
        headerView.setText(getResources().getString(R.string.tzedekiaPerse));
		// fontSize defaults to 0 when it was never saved. The text variant defaults to "DEFAULT"
		// and is applied by convertText to every verse and book name in getView.
		prefs =  getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
		fontSize = prefs.getInt("fontSize",0);
		KirjatSpirit.textVariant = prefs.getString("pazmpfshdBernice","DEFAULT");
		LoaderManager lm = LoaderManager.getInstance(NotesActivity.this);
		// The load finishes asynchronously in onLoadFinished. Until then the adapter has a null
		// cursor, and the loading overlay built below covers the empty list.
		lm.initLoader(112, null, NotesActivity.this);
		unmarkedColor = getResources().getColor(R.color.idhnzyHypocr);

		// Set View
		rootView = findViewById(android.R.id.content);

		// Get parameters
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// A missing "Ver" extra leaves initialVerse at 0, which skips the scroll at the end of
			// onCreate.
			initialVerse = extra.getInt("Ver");
		}

		// Open database and view
		db = BibleDatabase.getInstance(context);
		// The database must be open before getView runs its lookups on it. onDestroy closes it
		// again.
		db.open();
		verseList = findViewById(R.id.ehundredCircum);
		verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Create and assign layout groups and attributes
		loadingLayout = new RelativeLayout(this);
		// The overlay has the unmarked background and a centred 100 by 100 pixel spinner. It is
		// added on top of android.R.id.content and hidden in onLoadFinished.
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.idhnzyHypocr));
		ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		spinner.setIndeterminate(true);
		// The same spinner is also registered as the list's empty view.
		verseList.setEmptyView(spinner);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(spinner, params);
		rootView.addView(loadingLayout);

		// Main header
		TextView tv = new TextView(this);
		tv.setText(getResources().getString(R.string.tzedekiaPerse));
		tv.setTextSize(34);
		tv.setTextColor(getResources().getColor(R.color.gparabPjyf));
		tv.setPadding(helper.dpToPx(context,15),helper.dpToPx(context,15), 0,helper.dpToPx(context,15));
		tv.setGravity(Gravity.START);

		// A TextView that was just created normally has no layout params yet, so the else branch
		// supplies AbsListView params, the type a ListView header row uses.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) tv.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{
			layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		tv.setLayoutParams(layoutParams);
		// The header is not selectable and takes list position 0. Cursor row n therefore sits at
		// list position n+1, which is why onContextItemSelected moves to position minus one.
		verseList.addHeaderView(tv,null,false);

		// Display a custom cursor data and view to the main ListView
		adapter = new VerseCursorAdapter(NotesActivity.this, R.layout.deceit_fathers, null, fromColumns, toViewIds, 2,2) {

			// Assign a reference to the main cursor
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// Current cursor with data
				currentCursor = getCursor();
				// super.getView binds the mapped columns, and the row's tag is the VerseViewHolder
				// read below.
				View row = super.getView(position, convertView, parent);
				currentHolder = (VerseCursorAdapter.VerseViewHolder) row.getTag();

				// Variable declaration of views
				TextView textView = currentHolder.verseText;
				TextView numberView = currentHolder.verseNumber;
				TextView chapterView = currentHolder.chapterNumber;
				TextView bookView = currentHolder.bookName;
				TextView notesView = currentHolder.comment;
				TextView captionView = currentHolder.footnote;
				ImageView menu = currentHolder.menuButton;
				ImageView share = currentHolder.shareButton;

				// Inner variables declaration and initialization
				String chapterNumber = chapterView.getText().toString();
				// chapterNumber is taken as the bound text before chapterView gets its trailing
				// colon below; Integer.parseInt on a value such as "3:" would throw
				// NumberFormatException.
				String verseNumber = numberView.getText().toString();
				String verseText = helper.convertText(textView.getText().toString(),KirjatSpirit.textVariant);
				// The "mark" column is "0" for no highlight and otherwise an integer passed to
				// getColorName. A "bis" value of "1" makes the verse italic.
				String isBold = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
				String isItalic = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
				int c = Integer.parseInt(chapterNumber);
				int ver = Integer.parseInt(verseNumber);
				int book = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
				// bookQuantity, from getBookIndex, is the book key for the commentary and caption
				// lookups. The raw book value is used for the name, the chapter count and opening
				// the chapter.
				int bookQuantity = db.getBookIndex(book);
				String localBookName = helper.convertText(db.getBookName(book),KirjatSpirit.textVariant);

				// Assign and style the view information
				textView.setText(Html.fromHtml(verseText));
				bookView.setText(localBookName);
				chapterView.setText(String.format("%s:", chapterNumber));

				// If the verse is highlighted, apply background with color defined by user
				// and change the text color and type
				if(!isBold.equals("0")) {
					row.setBackgroundColor(helper.colorByName(NotesActivity.this.context, helper.getColorName(Integer.parseInt(isBold))));
					if (prefs.getInt("modType",1)==2) {
						share.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.vsatisfJewry));
						menu.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.qabimeleFellows));
						chapterView.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.qabimeleFellows));
						numberView.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.qabimeleFellows));
						bookView.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.qabimeleFellows));
					}
				}else{
					row.setBackgroundColor(unmarkedColor);
					share.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.lavmdjFvwgr));
					menu.setColorFilter(NotesActivity.this.context.getResources().getColor(R.color.gparabPjyf));
					chapterView.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.vsatisfJewry));
					numberView.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.vsatisfJewry));
					bookView.setTextColor(NotesActivity.this.context.getResources().getColor(R.color.vsatisfJewry));
				}

				textView.setTypeface(null, isItalic.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

				// Check if verse has notes, and format it in case it has
				String notesSourceConfig = getResources().getString(R.string.gtakeTouche);
				// Commentary appears only when this string resource equals "1" and the database
				// returns non-null text. The text is also cleared when hidden, so
				// onCreateContextMenu reads it as empty and hides the copy-commentary item.
				if (notesSourceConfig.equals("1")) {
					String noteText = db.getCommentary(bookQuantity,c,ver);
					if (noteText != null) {
						notesView.setVisibility(View.VISIBLE);
						notesView.setText(Html.fromHtml(noteText));
					}else{
						notesView.setVisibility(View.GONE);
						notesView.setText("");
					}
				}else{
					notesView.setVisibility(View.GONE);
					notesView.setText("");
				}

				// Check if verse has captions, and format it in case it has
				String captionSourceConfig = getResources().getString(R.string.jfifteenScrib);
				// Only the part before the first "|" is shown, wrapped in quotes. For example,
				// "Grace|x" displays as "Grace" inside double quotes.
				if (captionSourceConfig.equals("1")) {
					String caption = db.getNoteText(bookQuantity,c,ver);
					if (caption != null) {
					    captionView.setVisibility(View.VISIBLE);
					    String[] sCaption = caption.split("\\|");
					    captionView.setText(String.format("\"%s\"",sCaption[0]));
					}else{
						captionView.setVisibility(View.GONE);
					}
				}else{
					captionView.setVisibility(View.GONE);
				}

				// Tapping the row opens the chapter with the bound book name, chapter, book id and
				// verse, plus the chapter count from getChapterCount(book).
				row.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						helper.openChapter(context,localBookName,c,book,ver,db.getChapterCount(book),0);
					}
				});

				// Open the context menu when the menu icon is clicked.
			    menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the context menu for the tapped icon, using the menu built in
						// onCreateContextMenu.
						openContextMenu(v);
					}
				});

				// Share verse to Facebook.
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the "FB" share format. The content URL is the app's store page,
						// built from the package name with referral parameters.
						final String toShareFB = helper.buildShareText(context,"FB",localBookName,chapterNumber,verseNumber,verseText);
						if(tracker!=null) {
							tracker.logEvent(NotesActivity.this.context, "Verse","Menu","Facebook");
						}

						ShareLinkContent finalContent =
								new ShareLinkContent.Builder()
										.setQuote(toShareFB)
										.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
										.build();

						com.facebook.share.widget.ShareDialog messageDialog = new com.facebook.share.widget.ShareDialog(NotesActivity.this);
						messageDialog.show(finalContent);
					}
				});
				return row;
			}
		};

		// Assign adapter data to the main ListView
		verseList.setAdapter(adapter);
		// A long press on any row builds the menu in onCreateContextMenu and routes the choice to
		// onContextItemSelected.
		registerForContextMenu(verseList);

		// Assign selectable background to a particular verse if it is clicked
		verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Works together with the single-choice mode set on the list above to show the
					// tapped row as selected.
					view.setSelected(true);
			}
		});

		//Scroll to verse
		if(initialVerse != 0){
			// Posted so the selection applies after the list has laid out its rows. initialVerse
			// is a list position, and position 0 is the header.
			verseList.post(new Runnable(){
				public void run(){
					verseList.setSelection(initialVerse);
				}
			});
		}
	}

	// Handles the clicks on the buttons of the color bottom sheet
	public void btrulyPutti(View v){
		// The sheet is dismissed first so it does not stay over the snackbar or the next screen.
		// Each showColorSheet call creates a new sheet.
		if(sheetDialog!=null) {
			sheetDialog.dismiss();
			sheetDialog.cancel();
			sheetDialog = null;
		}

		// These keys are written by showColorSheet before the sheet opens, and the defaults apply
		// only if it never ran. Despite its key name, "ver_id_color" holds the verse row id that
		// showColorSheet received, and that id is what setMark and toggleFavorite get.
		final String vColor = prefs.getString("ver_id_color", "1");
		final String vNumber = prefs.getString("ver_number", "1");
		final String vText = prefs.getString("ver_text", "");
		final String vBook = prefs.getString("ver_nombre_libro", "");
		final int vViewId = prefs.getInt("ver_position_color", 0);
		final int vPriorColor = prefs.getInt("ver_prior_color", unmarkedColor);
		final int vChapter = prefs.getInt("ver_capitulo", 0);
		final int vBookId = prefs.getInt("ver_id_libro", 0);
		String tagOriginal;
		String otherVersion = "Other";
		int color = 0;

		// vViewId is the list position saved by showColorSheet, so getViewAtPosition finds the row
		// whose background gets animated.
		View clickedView = helper.getViewAtPosition(vViewId, verseList);

		final String toShare = helper.buildShareText(context,otherVersion,vBook,String.valueOf(vChapter),vNumber,vText);

		// Perform the selected option
		int viewId = v.getId();

		// Each colour button follows one pattern. When setMark stores the colour key, the row
		// animates for 300 ms from the prior colour to the new one and a snackbar confirms it.
		// Otherwise it animates from the new colour back to the prior one. For example, tapping
		// blue on a row whose prior colour is unmarkedColor fades it from unmarked to soft blue.
		if (viewId == R.id.gray) {
			tagOriginal = "SoftGray";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor, helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.blue) {
			tagOriginal = "SoftBlue";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,  helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.pink) {
			tagOriginal = "SoftPink";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,  helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.skyblue) {
			tagOriginal = "SoftSkyblue";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,  helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.marineblue) {
			tagOriginal = "SoftMarineblue";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,  helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.yellow) {
			tagOriginal = "SoftYellow";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,   helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.orange) {
			tagOriginal = "SoftOrange";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,  helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.violet) {
			tagOriginal = "SoftViolet";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,  helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.green) {
			tagOriginal = "SoftGreen";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,   helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.brown) {
			tagOriginal = "SoftBrown";
			color = helper.colorByName(context,tagOriginal);
			if(db.setMark(vColor,   helper.getColorKey(tagOriginal))) {
				helper.animateColor(context,clickedView,vPriorColor,color,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT",3);
			} else {
				helper.animateColor(context,clickedView,color,vPriorColor,300,0);
			}

		} else if (viewId == R.id.qdistuDagon) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Chapter","Bottom menu","Favorites");
			}
			// The boolean returned by toggleFavorite chooses which of the two snackbar messages
			// appears.
			if(db.toggleFavorite(vColor)){
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.ddedicatFinall)), "SHORT",1);
			}else{
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.iumofbKnowle)), "SHORT",1);
			}

		} else if (viewId == R.id.tboastiDismaye) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Chapter","Bottom menu","Notes");
			}
			NotesManager ac = NotesManager.INSTANCE;
			// vColor is parsed as the verse id for the note editor, opened in mode 2 as in the
			// context menu path.
			ac.openNote(NotesActivity.this, Integer.parseInt(vColor), 2);
			notesChanged = true;

		} else if (viewId == R.id.kiocpxMoresh) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Chapter","Menu","Copy");
			}
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vText);
				clipboard.setPrimaryClip(clip);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT",0);
			}

		} else if (viewId == R.id.munyfFxru) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Chapter","Menu","Share");
			}
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qfamiliaForwar));
			share.putExtra(Intent.EXTRA_TEXT, toShare);
			share.setType("text/plain");
			Intent shareIntent = Intent.createChooser(share, getResources().getString(R.string.iconsenSight));
			startActivity(shareIntent);

		} else if (viewId == R.id.bhzmuForced) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Chapter","Menu","Share as img");
			}
			// Passes the chapter count of the saved book together with the verse fields to the
			// share-as-image screen.
			int qVerses = db.getChapterCount(vBookId);
			Intent iShare = new Intent(context, JerusBondag.class);
			iShare.putExtra("ChapQuant", qVerses);
			iShare.putExtra("v_text", vText);
			iShare.putExtra("b_name", vBook);
			iShare.putExtra("v_number", Integer.parseInt(vNumber));
			iShare.putExtra("c_number", vChapter);
			iShare.putExtra("b_id", vBookId);
			iShare.putExtra("imgBg",helper.getImageBackground(context));
			iShare.putExtra("ref","Verses");
			iShare.putExtra("from","verse");
			// The current time in milliseconds gives each launch intent its own action string.
			iShare.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(iShare);
		}

		v.setSelected(true);

		// The reload runs after every button, including copy and share, so new marks and favorites
		// show in the list.
		LoaderManager lm = LoaderManager.getInstance(NotesActivity.this);
		lm.restartLoader(112, null, NotesActivity.this);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Handles the actions of the verse context menu
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position counts the header row. For example, the first verse is at position 1, and
		// moving to position minus one puts the cursor on row 0.
		int position = info.position;
		currentCursor = adapter.getCursor();
		currentCursor.moveToPosition(position-1);

		int count = currentCursor.getCount();

		if (count == 0 || currentCursor == null) {
			// With no rows, the superclass handles the item.
			return super.onContextItemSelected(item);
		}

		LinearLayout verse = (LinearLayout) info.targetView;
		VerseCursorAdapter.VerseViewHolder finalHolder = (VerseCursorAdapter.VerseViewHolder) verse.getTag();

		TextView finalNumberView = finalHolder.verseNumber;
		TextView finalTextView = finalHolder.verseText;
		TextView finalNotesView = finalHolder.comment;
		TextView finalCaptionView = finalHolder.footnote;
		TextView finalChapterView = finalHolder.chapterNumber;
		TextView finalBookView = finalHolder.bookName;

		// info.id is the adapter's row id. It serves as the verse id for favorites, marks and
		// notes below.
		String id = String.valueOf(info.id);
		String num = String.valueOf(finalNumberView.getText());
		// Removes the colon that getView appended, so chapterNumber parses as an integer later.
		String chapterNumber = String.valueOf(finalChapterView.getText()).replace(":","");
		String verseText = String.valueOf(finalTextView.getText());
		String bookName = String.valueOf(finalBookView.getText());
		String notecontent = String.valueOf(finalNotesView.getText());
		String caption = String.valueOf(finalCaptionView.getText());
		// Three share texts are built because each target gets its own format.
		String toShareFB = helper.buildShareText(context,"FB",bookName,chapterNumber,num,verseText);
		String toShareOther = helper.buildShareText(context,"Other",bookName,chapterNumber,num,verseText);
		String toShareWA = helper.buildShareText(context,"WA",bookName,chapterNumber,num,verseText);

		int itemId = item.getItemId();

		if (itemId == R.id.share) {
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qfamiliaForwar));
			share.putExtra(Intent.EXTRA_TEXT, toShareOther);
			share.setType("text/plain");
			startActivity(Intent.createChooser(share, getResources().getString(R.string.iconsenSight)));
			return true;
		}

		if (itemId == R.id.copy) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), toShareOther);
				clipboard.setPrimaryClip(clip);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT",0);
			}
			return true;
		}

		if (itemId == R.id.copycom) {
			// Copies only when the commentary view has text, but returns true either way so the
			// item counts as handled.
			if(!notecontent.equals("")) {
				ClipboardManager clipboardnote = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboardnote != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), notecontent);
					clipboardnote.setPrimaryClip(clip);
					helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT",0);
				}
			}
			return true;
		}

		if (itemId == 7777) {
			// 7777 is the item onCreateContextMenu adds when a caption is present. It copies the
			// caption view's text, including the quotes getView added.
			ClipboardManager clipboardnote2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboardnote2 != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), caption);
				clipboardnote2.setPrimaryClip(clip);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT",0);
			}
			return true;
		}

		if (itemId == R.id.fav) {
			if(db.toggleFavorite(id)){
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.ddedicatFinall)), "SHORT",1);
			}else{
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.iumofbKnowle)), "SHORT",1);

			}
			// Reloads the list so the row reflects its new favorite state.
			LoaderManager lm = LoaderManager.getInstance(NotesActivity.this);
			lm.restartLoader(112, null, NotesActivity.this);
			return true;
		}

		if (itemId == R.id.whats) {
			 // Runs only when the helper reports the target app as installed. The intent is
			 // limited to that package, and ActivityNotFoundException is caught so a missing
			 // target ends quietly.
			 if(helper.isWhatsAppInstalled(context)){
				try {
					if(tracker!=null) {
						tracker.logEvent(NotesActivity.this.context,"Chapter","Menu","Whatsapp");
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setPackage("com.whatsapp");
					intent.putExtra(Intent.EXTRA_TEXT, toShareWA);
					intent.setType("text/plain");
					startActivity(intent);
				}
				catch (ActivityNotFoundException ex) {
				}
			 }
			return true;
		}

		if (itemId == R.id.face) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Chapter","Menu","Facebook");
			}
			// The same ShareDialog flow as the row's share icon, with the quote built from the
			// text in the holder's views.
			ShareLinkContent finalContent =
					new ShareLinkContent.Builder()
							.setQuote(toShareFB)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
							.build();

			com.facebook.share.widget.ShareDialog messageDialog = new com.facebook.share.widget.ShareDialog(NotesActivity.this);
			messageDialog.show(finalContent)	;
			return true;
		}

		if (itemId == R.id.note) {
			NotesManager n = NotesManager.INSTANCE;
			// Setting notesChanged makes onDestroy call release.
			n.openNote(this, Integer.parseInt(id),2);
			notesChanged = true;
			return true;
		}

		if (itemId == R.id.mark) {

			// The cast relies on getView having given every row a plain colour background through
			// setBackgroundColor.
			ColorDrawable originView = (ColorDrawable) verse.getBackground();
			int originalColor = originView.getColor();

			String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
			int book = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

			// An unmarked verse opens the colour sheet, and the database write waits for
			// btrulyPutti. A marked verse is cleared to 0 at once, and its row fades to
			// unmarkedColor over 300 ms.
			if (mark.equals("0")) {
				showColorSheet(id, position, originalColor, num,verseText,bookName,Integer.parseInt(chapterNumber),book);
			} else {
				db.setMark(id, 0);
				helper.animateColor(context,verse,originalColor,unmarkedColor,300,0);
				helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.xchambRebuke)), "SHORT",3);

			}
			// The restart runs immediately even when the sheet opens; btrulyPutti restarts again
			// once a colour is picked.
			LoaderManager loaderManager = LoaderManager.getInstance(NotesActivity.this);
			loaderManager.restartLoader(112, null, NotesActivity.this);

			return true;
		}

		if (itemId == R.id.share_as_img) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Chapter","Menu","Share with img");
			}
			// The book id comes from the cursor row selected above (position minus one), not from
			// the views.
			int bookImgShare = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
			int quantVerses = db.getChapterCount(bookImgShare);
			Intent iShare = new Intent(context, JerusBondag.class);
			iShare.putExtra("ChapQuant", quantVerses);
			iShare.putExtra("v_text", verseText);
			iShare.putExtra("b_name", bookName);
			iShare.putExtra("v_number", Integer.parseInt(num));
			iShare.putExtra("c_number", Integer.parseInt(chapterNumber));
			iShare.putExtra("b_id", bookImgShare);
			iShare.putExtra("imgBg",helper.getImageBackground(context));
			iShare.putExtra("ref","Verses");
			iShare.putExtra("from","verse");
			iShare.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(iShare);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	// Callback display context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.house_after, menu);

		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copycom = menu.findItem(R.id.copycom);
		// The listen item is always hidden on this screen.
		MenuItem listen = menu.findItem(R.id.listen);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		LinearLayout verse = (LinearLayout) info.targetView;
		VerseCursorAdapter.VerseViewHolder finalHolder = (VerseCursorAdapter.VerseViewHolder) verse.getTag();

		TextView finalNotesView = finalHolder.comment;
		TextView finalCaptionView = finalHolder.footnote;

		String id = String.valueOf(info.id);
		String notecontent = String.valueOf(finalNotesView.getText());
		String caption = String.valueOf(finalCaptionView.getText());

		listen.setVisible(false);

		String notesSourceConfig = getResources().getString(R.string.gtakeTouche);
		if (notesSourceConfig.equals("0")){
			// The copy-commentary item is hidden when commentary is switched off by the string
			// resource. It is also hidden when the commentary view is empty or holds the same text
			// as the ljudgmenImputed string.
			copycom.setVisible(false);
		}

		if (notecontent.equals("") || notecontent.contentEquals(context.getResources().getText(R.string.ljudgmenImputed))) {
			copycom.setVisible(false);
		}

		// Captions setup
		String captionSourceConfig = getResources().getString(R.string.jfifteenScrib);
		// A caption setting of "0" hides the note item entirely. Otherwise a non-empty caption
		// view retitles that item and adds item 7777 with order 9, which onContextItemSelected
		// handles.
		if (captionSourceConfig.equals("0")){
			note.setVisible(false);
		}else{
			if(!caption.equals("")){
				note.setTitle(getResources().getText(R.string.bxrtopVirgins));
				menu.add(0, 7777, 9, context.getResources().getText(R.string.cmichaelElime));
			}
		}

		whats.setVisible(helper.isWhatsAppInstalled(context));

		// The favorite title changes only when the verse already is a favorite.
		if (db.isFavorite(id)) {
			fav.setTitle(getResources().getText(R.string.pimageRcksf));
		}

		ColorDrawable originView = (ColorDrawable) verse.getBackground();
		int originalColor = originView.getColor();

		// The mark title depends on whether the row background equals unmarkedColor, matching the
		// colours getView applies.
		if (originalColor == unmarkedColor) {
			mark.setTitle(getResources().getText(R.string.barmedAlways));
		} else {
			mark.setTitle(getResources().getText(R.string.qfzmvsUpward));
		}
	}

	// Action bar inflater
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.prince_neither, menu);

		MenuItem notes = menu.findItem(R.id.menu_notes);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);

		// Store and video entries stay only when the helper reports those features enabled.
		if(!helper.isFeatureEnabled(context, "str")){
			store.setVisible(false);
		}

		if(!helper.isFeatureEnabled(context, "vid")){
			video.setVisible(false);
		}

		// The notes entry is always hidden on this screen.
		notes.setVisible(false);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Release handler resources.
		if(handler!=null && pendingRunnable !=null){
			handler.removeCallbacks(pendingRunnable);
		}

		// Release cursor and view resources.
		if (adapter != null) {
			// Detaches the cursor from the adapter before currentCursor is closed below.
			adapter.swapCursor(null);
		}

		if (currentCursor != null){
			currentCursor.close();
		}

		if (verseList!=null) {
			verseList.setAdapter(null);
		}

		if(currentHolder!=null){
			currentHolder = null;
		}

		// Finish note editing if the notes editor was opened.
		if(notesChanged){
			NotesManager ac = NotesManager.INSTANCE;
			ac.release();
		}

		// Release dialog resources.
		if(sheetDialog!=null) {
			sheetDialog.dismiss();
			sheetDialog.cancel();
			sheetDialog = null;
		}

		// Release database resources.
		if(db!=null) {
			// Passes "NotesActivity", the simple class name of host, to close.
			db.close(host.getClass().getSimpleName());
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this one.
		setIntent(intent);

		Bundle extra = intent.getExtras();

		if (extra!=null){
			// A "From" value of 0, or no value, does nothing. A value of 1 reloads and queues the
			// hfxevdRedeeme message, and any other non-zero value reloads and queues ucompasParts.
			int from = extra.getInt("From");

			if (from !=0){
				LoaderManager lm = LoaderManager.getInstance(NotesActivity.this);
				lm.restartLoader(112, null, NotesActivity.this);
				int message;
				if (from ==1){
					message = R.string.hfxevdRedeeme;
				}else{
					message = R.string.ucompasParts;
				}

				pendingRunnable = new Runnable() {
					public void run() {
						helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(message)), "LONG",0);
					}
				};

				// Shown after 300 ms. onPause removes it if the activity pauses before then.
				handler.postDelayed(pendingRunnable, 300);
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		int itemId = item.getItemId();
		// Branches that assign intent fall through to the single startActivity at the end. Store,
		// video, up and unmatched items return earlier.
		if (itemId == R.id.menu_home) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Note menu","Click","Home");
			}
			intent = new Intent(this, YamweCountr.class);
		} else if (itemId == R.id.menu_fav) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Note menu","Click","Favorites");
			}
			intent = new Intent(this, FavoritesActivity.class);
		} else if (itemId == R.id.menu_high) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Note menu","Click","Marked");
			}
			intent = new Intent(this, MordecaShould.class);
		} else if (itemId == R.id.menu_feedback) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Note menu","Click","Feedback");
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			// Feedback builds a chooser for an email-type send, with the recipient and subject
			// read from resources and the package name appended to the subject.
			String[] recipients = { getResources().getString(R.string.bconscieFirstfr) };
			send.putExtra(Intent.EXTRA_EMAIL, recipients);
			send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fcommaSurely) + ": " + getPackageName());
			send.setType("message/rfc822");
			intent = Intent.createChooser(send, getResources().getString(R.string.ejehoshDivides));
		} else if (itemId == R.id.menu_store) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Note menu","Click","Store");
			}
			helper.openFeature(context,"str");
			return true;
		} else if (itemId == R.id.menu_video) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Note menu","Click","Video");
			}
			helper.openFeature(context,"vid");
			return true;
		} else if (itemId == R.id.menu_ads) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Note menu","Click","Remove ads");
			}
			// Remove-ads does nothing when either of these two string resources is empty.
			if(context.getResources().getString(R.string.wtiszaLevit).equals("") || context.getResources().getString(R.string.ucyrusDesired).equals("")){
				return true;
			}
			intent = new Intent(this, GathereNeighb.class);
		} else if (itemId == R.id.menu_settings) {
			if(tracker!=null) {
				tracker.logEvent(NotesActivity.this.context,"Note menu","Click","Settings");
			}
			intent = new Intent(this, ThrougFaces.class);
		} else if (itemId == android.R.id.home) {
			// The up button behaves like back, and the superclass then also sees the item.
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
		// Cancels a queued snackbar when the screen leaves the foreground.
		if(handler!=null && pendingRunnable !=null){
			handler.removeCallbacks(pendingRunnable);
		}

		// Dismisses an open colour sheet so it does not outlive the visible screen; showColorSheet
		// builds a new one each time.
		if(sheetDialog!=null) {
			sheetDialog.dismiss();
			sheetDialog.cancel();
			sheetDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// fontSize is appended after "1." to form the scale: 0 gives "1.0f", which parses to 1.0,
		// and 3 gives "1.3f", which parses to 1.3. Float.parseFloat accepts the trailing f suffix.
		String strf = "1."+String.valueOf(fontSize)+"f";
		Configuration configuration = getResources().getConfiguration();
		float size = Float.parseFloat(strf);
	    helper.applyFontScale(NotesActivity.this, configuration,size);
		// Resets the "ExtraData" preference to an empty string on every resume.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Display the color dialog for marking a verse
	public void showColorSheet(
			final String colorId,
			final int position,
			final int color,
			final String verseNumber,
			final String verseText,
			final String verseBook,
			final int verseChapNumber,
			final int bookId){

		// Runs on the UI thread. The verse details go into SharedPreferences because the sheet
		// buttons reach btrulyPutti with only the clicked View.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ver_id_color", colorId);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", color);
				editor.putInt("ver_capitulo", verseChapNumber);
				editor.putInt("ver_id_libro", bookId);
				editor.putString("ver_number", verseNumber);
				editor.putString("ver_text", verseText);
				editor.putString("ver_nombre_libro", verseBook);
				// apply updates the in-memory preferences at once, so btrulyPutti reads these
				// values even before they reach disk.
				editor.apply();

				// Picks one of two sheet layouts depending on whether the device runs API 21
				// (Lollipop) or newer.
				final int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.priest_unders : R.layout.theref_ramot;
				final View view = getLayoutInflater().inflate(layoutId, null);
				sheetDialog = new BottomSheetDialog(NotesActivity.this);
				sheetDialog.setContentView(view);

				// Showing is skipped while the activity is finishing or host is null.
				if(!(host == null || host.isFinishing()))
					sheetDialog.show();
			}
		});

	}

	// Methods for the Loader
	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri;
		// Queries every column of the notes URI from the InheriCaesars instance, with no selection
		// or sort order.
		baseUri = InheriCaesars.getInstance().notsUri;
		return new androidx.loader.content.CursorLoader(
				context,
				baseUri,
				null,
				null,
				null,
				null);
	}

	// Methods for the Cursor
	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
		// Hides the loading overlay before the first data is shown.
		loadingLayout.setVisibility(View.INVISIBLE);
		adapter.swapCursor(data);

		// An empty result shows a long snackbar, while the list itself stays empty.
		if(data.getCount()==0){
			helper.showSnackbar(NotesActivity.this, rootView, String.valueOf(getResources().getText(R.string.eeffectSecret)), "LONG",0);
		}
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
		if (adapter != null) {
			// swapCursor returns the previous cursor, which is closed here because the adapter no
			// longer uses it.
			Cursor c = adapter.swapCursor(null);
			if (c != null) {
				c.close();
			}
		}
	}

	// ------ Support methods -------

	// Handler used to post delayed messages on this screen
	private static class WeakActivityHandler extends Handler {
		/**
		 * As a static nested class it holds no implicit reference to the activity. Its implicit
		 * super call is the no-argument Handler constructor, which binds to the looper of the
		 * thread that constructs the activity.
		 */
		WeakActivityHandler(NotesActivity activity) {
			WeakReference<NotesActivity> weakReference = new WeakReference<>(activity);
		}
	}


}
