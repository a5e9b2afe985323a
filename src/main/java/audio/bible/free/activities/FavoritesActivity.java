/*
 * Shows the user's favorite verses in a list fed by a CursorLoader on a favorites content URI,
 * with a title header and a progress overlay until the first result arrives. An inline adapter
 * subclass binds each row: it rewrites the book title, applies the stored highlight color,
 * optionally adds commentary and footnote text from the verse database, and wires open, menu and
 * share buttons. The context menu and the highlight bottom sheet act on one verse: toggling
 * favorite, marking, copying, sharing, or opening a note or image-share screen. Each of these
 * actions then restarts loader 112 so the list re-queries. The sheet's click handler cannot reach
 * the row directly, so saveVerseAndShowSheet first writes the chosen verse into SharedPreferences
 * and btrulyPutti reads it back.
 */
package audio.bible.free.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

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

import adapters.VerseCursorAdapter;
import adapters.VerseCursorAdapter.VerseViewHolder;
import base.BaseActivity;
import app.reader.BibleDatabase;
import app.chapters.NotesManager;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Acts as its own loader callbacks, so every restartLoader(112, null, this) in this class delivers
 * a fresh favorites cursor to onLoadFinished.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private BibleDatabase verseDb;
	private ListView listView;
	
	private TextView headerText;

	/**
	 * context and host both refer to this activity; they are set in onCreate and used inside
	 * anonymous listeners and to reach the LoaderManager.
	 */
	public Context context;
	private androidx.appcompat.app.AppCompatActivity host;

	/**
	 * initialVerse comes from the "Ver" extra and stays 0 when it is absent. highlightColor is the
	 * plain row background, and a row whose background equals it is treated as unmarked.
	 */
	private int initialVerse,  highlightColor;
	/**
	 * Stored font step, turned into a scale factor in onResume.
	 */
	private int fontSize;

	/**
	 * Overlay holding the progress bar; it is hidden by the first loader result.
	 */
	private RelativeLayout loadingLayout;

	private ViewGroup rootView;
	private SharedPreferences prefs;


	private final Analytics tracker = Analytics.INSTANCE;
	private final AppHelper helper = AppHelper.INSTANCE;


	private BottomSheetDialog colorSheet;
	private VerseCursorAdapter cursorAdapter;
	/**
	 * Set when a note editor is opened from this screen; onDestroy releases NotesManager only in
	 * that case.
	 */
	private boolean notesChanged;
	/**
	 * Cursor last seen by getView or the context menu; onDestroy closes it unless the
	 * configuration is changing.
	 */
	private Cursor currentCursor;
	/**
	 * View holder of the row bound most recently.
	 */
	private VerseViewHolder holder;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honour_accor);
		KirjatSpirit.counter = 0;
		this.context = this;
		host = this;
		
		helper.setupWindow(this, getWindow());

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Custom action bar view; headerText is found inside it.
			View v = inflater.inflate(R.layout.spoken_foreto, null);
			headerText = v.findViewById(R.id.mbowedFrien);
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		if (tracker != null) {
			tracker.logScreenView(this, "Favorites");
		}
		
		// headerText is assigned only in the action-bar branch above, so this call needs
		// getSupportActionBar to have returned non-null.
		headerText.setText(getResources().getString(R.string.rvrkmManaha));
		prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
		fontSize = prefs.getInt("fontSize", 0);
		// textVariant is static and is passed to every helper.convertText call for verse and book
		// text; it defaults to "DEFAULT".
		KirjatSpirit.textVariant = prefs.getString("pazmpfshdBernice", "DEFAULT");


		// The loader starts before the adapter exists. androidx loaders deliver results through
		// LiveData only once the activity is started, so onLoadFinished finds cursorAdapter
		// already built.
		LoaderManager.getInstance(this).initLoader(112, null, this);
		highlightColor = getResources().getColor(R.color.idhnzyHypocr);
		rootView = findViewById(android.R.id.content);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 when "Ver" is missing, and the check at the end of onCreate treats 0
			// as no initial selection.
			initialVerse = extras.getInt("Ver");
		}
		verseDb = BibleDatabase.getInstance(context);
		// Opened here and paired with the close call in onDestroy.
		verseDb.open();

		listView = findViewById(R.id.ehundredCircum);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.idhnzyHypocr));
		
		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);
		// The progress bar is the list's empty view and is also placed, centered, inside the
		// overlay added to the content root.
		listView.setEmptyView(progressBar);
		
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progressBar, progressBarParams);
		rootView.addView(loadingLayout);
		
		TextView headerViewText = new TextView(this);
		headerViewText.setText(getResources().getString(R.string.rvrkmManaha));
		headerViewText.setTextSize(34);
		headerViewText.setTextColor(getResources().getColor(R.color.gparabPjyf));
		// 15 dp is converted to pixels for the left, top and bottom padding; the right padding
		// stays 0.
		headerViewText.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context, 15), 0, helper.dpToPx(context, 15));
		headerViewText.setGravity(Gravity.START);
		
		// A freshly built TextView has no layout params, so in practice the else branch creates
		// the AbsListView kind that a list header needs.
		AbsListView.LayoutParams headerParams = (android.widget.AbsListView.LayoutParams) headerViewText.getLayoutParams();
		if (headerParams != null) {
			headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			headerParams = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		headerViewText.setLayoutParams(headerParams);
		// The header is not selectable and sits at list position 0, so verse rows start at
		// position 1.
		listView.addHeaderView(headerViewText, null, false);

		// The from/to arrays map the texto, numero and capitulo columns to the verse, number and
		// chapter views. The cursor starts null and arrives through swapCursor.
		cursorAdapter = new VerseCursorAdapter(this, R.layout.mizpeh_belie, null, from, to, 0, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Kept in the shared field so the context menu and onDestroy work with the same
				// cursor.
				currentCursor = getCursor();
				// super.getView binds the mapped columns, so the number and chapter text read
				// below are this row's raw column values.
				View view = super.getView(position, convertView, parent);
				holder = (VerseViewHolder) view.getTag();
				
				TextView tvbody = holder.verseText;
				TextView verseNum = holder.verseNumber;
				TextView verseChap = holder.chapterNumber;
				TextView tvTitle = holder.bookName;
				TextView verseNote = holder.comment;
				TextView verseCaption = holder.footnote;
				ImageView menu = holder.menuButton;
				ImageView shareButtonListView = holder.shareButton;
				// The chapter text is read before it is rewritten as "N:" further down; the
				// context menu strips that colon again.
				final String chap = verseChap.getText().toString();
				final String verse = verseNum.getText().toString();
				final String body = helper.convertText(tvbody.getText().toString(), KirjatSpirit.textVariant);
				// mark "0" means no highlight; any other value is a color key. libro is the book
				// id used for names and chapter counts.
				final String colorId = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
				final int chapter = Integer.parseInt(chap);
				final int verseVal = Integer.parseInt(verse);
				final int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
				// getBookIndex turns the book id into the key used for the commentary and footnote
				// lookups.
				final int bookNumber = verseDb.getBookIndex(bookId);
				final String bookName = helper.convertText(verseDb.getBookName(bookId), KirjatSpirit.textVariant);

				tvbody.setText(Html.fromHtml(body));
				tvTitle.setText(bookName);
				verseChap.setText(String.format("%s:", chap));
				
				// Example: mark "3" gives getColorName(3), and colorByName turns that name into
				// the background; mark "0" takes the else branch and highlightColor.
				int mark = Integer.parseInt(colorId);
				if (!colorId.equals("0")) {
					view.setBackgroundColor(helper.colorByName(context, helper.getColorName(mark)));
					// Only when modType is 2 (the default is 1) are the icons and labels of marked
					// rows recolored; otherwise they keep the colors already on the view.
					if (prefs.getInt("modType", 1) == 2) {
						shareButtonListView.setColorFilter(context.getResources().getColor(R.color.vsatisfJewry));
						menu.setColorFilter(context.getResources().getColor(R.color.qabimeleFellows));
						verseChap.setTextColor(context.getResources().getColor(R.color.qabimeleFellows));
						verseNum.setTextColor(context.getResources().getColor(R.color.qabimeleFellows));
						tvTitle.setTextColor(context.getResources().getColor(R.color.qabimeleFellows));
					}
				} else {
					view.setBackgroundColor(highlightColor);
					shareButtonListView.setColorFilter(context.getResources().getColor(R.color.lavmdjFvwgr));
					menu.setColorFilter(context.getResources().getColor(R.color.gparabPjyf));
					verseChap.setTextColor(context.getResources().getColor(R.color.vsatisfJewry));
					verseNum.setTextColor(context.getResources().getColor(R.color.vsatisfJewry));
					tvTitle.setTextColor(context.getResources().getColor(R.color.vsatisfJewry));
				}

				String note = null;
				// Commentary is fetched only when the gtakeTouche resource is "1". Otherwise note
				// stays null and the view is hidden and cleared.
				if (getResources().getString(R.string.gtakeTouche).equals("1")) {
					note = verseDb.getCommentary(bookNumber, chapter, verseVal);
				}
				
				if (note != null) {
					verseNote.setVisibility(View.VISIBLE);
					verseNote.setText(Html.fromHtml(note));
				} else {
					verseNote.setVisibility(View.GONE);
					verseNote.setText("");
				}

				String caption = null;
				if (getResources().getString(R.string.jfifteenScrib).equals("1")) {
					caption = verseDb.getNoteText(bookNumber, chapter, verseVal);
				}

				if (caption != null) {
					verseCaption.setVisibility(View.VISIBLE);
					// The footnote is split on "|" and only the first part is shown. For example,
					// "abc|def" shows "abc", and text without "|" shows in full.
					String[] captionSplit = caption.split("\\|");
					verseCaption.setText(captionSplit[0]);
				} else {
					verseCaption.setVisibility(View.GONE);
					verseCaption.setText("");
				}
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the chapter at this verse, passing the book's chapter count and 0.
						helper.openChapter(context, bookName, chapter, bookId, verseVal, verseDb.getChapterCount(bookId), 0);
					}
				});
				
				menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu icon opens the context menu registered on the list, so
						// onCreateContextMenu receives this row's info.
						openContextMenu(v);
					}
				});
				
				shareButtonListView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// "FB" selects the share-text format for this target. The link below
						// points to the app's store listing, built from the package name with
						// referrer parameters.
						String shareVerse = helper.buildShareText(context, "FB", bookName, chap, verse, body);

						if (tracker != null) {
							tracker.logEvent(context, "Verse", "Menu", "Facebook");
						}

						ShareLinkContent shareContent = new ShareLinkContent.Builder()
							.setQuote(shareVerse)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
							.build();
						com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(FavoritesActivity.this);
						shareDialog.show(shareContent);
					}
				});
				return view;
			}
		};

		listView.setAdapter(cursorAdapter);
		// Long-pressing a row, or tapping its menu icon, leads to onCreateContextMenu and
		// onContextItemSelected.
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				view.setSelected(true);
				// The tapped row is marked selected and the favorites are re-queried.
				LoaderManager.getInstance(host).restartLoader(112, null, FavoritesActivity.this);
			}
		});

		if (initialVerse != 0) {
			// post delays the selection until the list has laid out. The value counts list
			// positions, header included.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(initialVerse);
				}
			});
		}
	}


	/**
	 * Field initializers run at construction, before onCreate builds the adapter from these two
	 * arrays; both arrays must keep the same length and order.
	 */
	String[] from = { "texto", "numero", "capitulo" };
	int[] to = { R.id.itahtimhMelchiz, R.id.ver_num, R.id.ver_chap };


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (cursorAdapter != null) {
			// swapCursor returns the previous cursor without closing it, so it is closed here.
			Cursor oldCursor = cursorAdapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}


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
		MenuItem listen = menu.findItem(R.id.listen);

		// info.id is the cursor row id of the pressed row and serves as the verse id for the
		// favorite lookup.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout linearLayout = (LinearLayout) info.targetView;
		VerseViewHolder holder = (VerseViewHolder) linearLayout.getTag();
		TextView noteText = holder.comment;
		TextView verseCaption = holder.footnote;

		String verseId = String.valueOf(info.id);
		String noteStr = String.valueOf(noteText.getText());
		String captionTxt = String.valueOf(verseCaption.getText());

		// The listen item is always hidden on this screen.
		listen.setVisible(false);

		// Copy-commentary is hidden when commentary is disabled, when the row shows no commentary,
		// or when the text equals the ljudgmenImputed string.
		if (getResources().getString(R.string.gtakeTouche).equals("0")) {
			copycom.setVisible(false);
		}
		if (noteStr.equals("")) {
			copycom.setVisible(false);
		} else if (noteStr.contentEquals(context.getResources().getText(R.string.ljudgmenImputed))) {
			copycom.setVisible(false);
		}
		// When footnotes are enabled and the row shows one that differs from gconteFqxrn, the note
		// item is retitled and item 7777 is added at order 9 to copy the footnote.
		if (getResources().getString(R.string.jfifteenScrib).equals("0")) {
			note.setVisible(false);
		} else if (!captionTxt.equals("")) {
			if (!captionTxt.contentEquals(context.getResources().getText(R.string.gconteFqxrn))) {
				note.setTitle(getResources().getText(R.string.bxrtopVirgins));
				menu.add(0, 7777, 9, context.getResources().getText(R.string.cmichaelElime));
			}
		}

		whats.setVisible(helper.isWhatsAppInstalled(context));

		if (verseDb.isFavorite(verseId)) {
			fav.setTitle(getResources().getText(R.string.pimageRcksf));
		}
		
		// The cast holds because getView always sets a plain color background. A color equal to
		// highlightColor means unmarked, and that picks the mark title.
		int bgColor = ((ColorDrawable) linearLayout.getBackground()).getColor();
		if (bgColor == highlightColor) {
			mark.setTitle(getResources().getText(R.string.barmedAlways));
		} else {
			mark.setTitle(getResources().getText(R.string.qfzmvsUpward));
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		currentCursor = cursorAdapter.getCursor();

		// The header at position 0 shifts rows by one: long-pressing the first verse gives
		// position 1 and moves the cursor to row 0.
		currentCursor.moveToPosition(position - 1);
		if (currentCursor.getCount() == 0) {
			return super.onContextItemSelected(item);
		}

		if (currentCursor == null) {
			return super.onContextItemSelected(item);
		}

		LinearLayout linearLayout = (LinearLayout) info.targetView;
		VerseViewHolder holder = (VerseViewHolder) linearLayout.getTag();
		TextView verseNum = holder.verseNumber;
		TextView bdyText = holder.verseText;
		TextView noteText = holder.comment;
		TextView verseCaption = holder.footnote;
		TextView verseChap = holder.chapterNumber;
		TextView bdyTitle = holder.bookName;
		
		String verseId = String.valueOf(info.id);
		String verseNumber = String.valueOf(verseNum.getText());
		// A chapter label of "5:" becomes "5" here.
		String chap = String.valueOf(verseChap.getText()).replace(":", "");
		String verseTxt = String.valueOf(bdyText.getText());
		String bdyTitleStr = String.valueOf(bdyTitle.getText());
		String note = String.valueOf(noteText.getText());
		String caption = String.valueOf(verseCaption.getText());

		// Three share texts are built up front from the row's labels in the "FB", "Other" and "WA"
		// formats; each branch below uses its own.
		String shareVerse = helper.buildShareText(context, "FB", bdyTitleStr, chap, verseNumber, verseTxt);
		String shareTitle = helper.buildShareText(context, "Other", bdyTitleStr, chap, verseNumber, verseTxt);
		String sharWhats = helper.buildShareText(context, "WA", bdyTitleStr, chap, verseNumber, verseTxt);

		int itemId = item.getItemId();
		if (itemId == R.id.fav) {
			// toggleFavorite returns true when the verse was added. Either way the restart
			// re-queries, so a removed verse drops out of the list.
			boolean added = verseDb.toggleFavorite(verseId);
			if (added) {
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ddedicatFinall)), "SHORT", 1);
			} else {
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.iumofbKnowle)), "SHORT", 1);
			}
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return true;
		}
		if (itemId == R.id.share) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qfamiliaForwar));
			intent.putExtra(Intent.EXTRA_TEXT, shareTitle);
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.iconsenSight)));
			return true;
		}
		if (itemId == R.id.whats) {
			// The send intent is limited to the messaging app's package. A missing activity is
			// caught and ignored, and the item counts as handled.
			if (helper.isWhatsAppInstalled(context)) {
				try {
					if (tracker != null) {
						tracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
					}
					Intent it = new Intent();
					it.setAction(Intent.ACTION_SEND);
					it.setPackage("com.whatsapp");
					it.putExtra(Intent.EXTRA_TEXT, sharWhats);
					it.setType("text/plain");
					startActivity(it);
				} catch (ActivityNotFoundException ex3) {
				}
			}
			return true;
		}
		if (itemId == R.id.face) {
			if (tracker != null) {
				tracker.logEvent(context, "Chapter", "Menu", "Facebook");
			}
			ShareLinkContent shareContent = new ShareLinkContent.Builder()
				.setQuote(shareVerse)
				.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
				.build();
			com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
			shareDialog.show(shareContent);
			return true;
		}
		if (itemId == R.id.note) {
			// Opens the note editor for this verse id with argument 1, and flags notesChanged for
			// onDestroy.
			NotesManager.INSTANCE.openNote(context, Integer.parseInt(verseId), 1);
			notesChanged = true;
			return true;
		}
		if (itemId == R.id.copy) {
			// Copies the full "Other" share text and confirms with a snackbar.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareTitle);
				clipboard.setPrimaryClip(clip);
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT", 0);
			}
			return true;
		}
		if (itemId == R.id.copycom) {
			// Copies the raw commentary text, and only when it is non-empty.
			if (!note.equals("")) {
				ClipboardManager comClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (comClipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
					comClipboard.setPrimaryClip(clip);
					helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT", 0);
				}
			}
			return true;
		}
		// 7777 is the item added in onCreateContextMenu; it copies the footnote text.
		if (itemId == 7777) {
			ClipboardManager captionClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (captionClipboard != null) {
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), caption);
				captionClipboard.setPrimaryClip(clip);
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT", 0);
			}
			return true;
		}
		if (itemId == R.id.mark) {
			ColorDrawable colorDrawable = ((ColorDrawable) linearLayout.getBackground());
			int currentBgColor = colorDrawable.getColor();
			// The mark is read from the cursor row set above. A mark of "0" opens the color sheet
			// with the row's current color and parsed chapter. Otherwise the mark is set to 0 and
			// the row fades over 300 ms back to highlightColor.
			String colorIdStr = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
			int bookIdValue = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
			if (colorIdStr.equals("0")) {
				saveVerseAndShowSheet(verseId, position, currentBgColor, verseNumber, verseTxt, bdyTitleStr, Integer.parseInt(chap), bookIdValue);
			} else {
				verseDb.setMark(verseId, 0);
				helper.animateColor(context, linearLayout, currentBgColor, highlightColor, 300, 0);
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.xchambRebuke)), "SHORT", 3);
			}
			// The re-query runs in both mark cases.
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return true;
		}
		if (itemId == R.id.share_as_img) {
			if (tracker != null) {
				tracker.logEvent(context, "Chapter", "Menu", "Share with img");
			}
			String bookIdStr32 = currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro"));
			int bookIdSelectedInt = Integer.parseInt(bookIdStr32);
			Intent i = new Intent(context, JerusBondag.class);
			i.putExtra("ChapQuant", verseDb.getChapterCount(bookIdSelectedInt));
			i.putExtra("v_text", verseTxt);
			i.putExtra("b_name", bdyTitleStr);
			i.putExtra("v_number", Integer.parseInt(verseNumber));
			i.putExtra("c_number", Integer.parseInt(chap));
			i.putExtra("b_id", bookIdSelectedInt);
			i.putExtra("imgBg", helper.getImageBackground(context));
			i.putExtra("ref", "Verses");
			i.putExtra("from", "verse");
			// The current time in milliseconds gives each launch a distinct action string.
			i.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(i);
			return true;
		}
		return super.onContextItemSelected(item);
	}


	// Click handler for the buttons of the highlight bottom sheet.
	public void btrulyPutti(View v) {
		// The sheet is dismissed and cleared first, whichever button was tapped.
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
		// Reads back the verse stored by saveVerseAndShowSheet. The defaults ("1", 0 and
		// highlightColor) apply only when nothing was saved.
		String verseIdSelectedTemp = prefs.getString("ver_id_color", "1");
		String verseNumberSelectedTemp = prefs.getString("ver_number", "1");
		String bodySelectedStr = prefs.getString("ver_text", "");
		String bookNameSelectedStr = prefs.getString("ver_nombre_libro", "");

		int positionSelectedInt = prefs.getInt("ver_position_color", 0);
		int prevBkColorSelectedInt = prefs.getInt("ver_prior_color", highlightColor);
		int chapterSelectedInt = prefs.getInt("ver_capitulo", 0);
		int bookIdSelectedInt = prefs.getInt("ver_id_libro", 0);

		// The stored position is a list position, header included, and locates the visible row
		// view for the color animation.
		View linearLayout = helper.getViewAtPosition(positionSelectedInt, listView);
		String copyTextShareTemporal = helper.buildShareText(context, "Other", bookNameSelectedStr, String.valueOf(chapterSelectedInt), verseNumberSelectedTemp, bodySelectedStr);

		int id = v.getId();
		String newColor;
		boolean success;

		// The ten color buttons set newColor and success and then fall through to the animation
		// below; every other button acts and returns early. Example: gray gives "SoftGray",
		// getColorKey turns it into a key, and setMark stores it.
		if (id == R.id.gray) {
			newColor = "SoftGray";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.blue) {
			newColor = "SoftBlue";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.pink) {
			newColor = "SoftPink";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.skyblue) {
			newColor = "SoftSkyblue";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.marineblue) {
			newColor = "SoftMarineblue";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.yellow) {
			newColor = "SoftYellow";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.orange) {
			newColor = "SoftOrange";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.violet) {
			newColor = "SoftViolet";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.green) {
			newColor = "SoftGreen";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.brown) {
			newColor = "SoftBrown";
			success = verseDb.setMark(verseIdSelectedTemp, helper.getColorKey(newColor));
		} else if (id == R.id.qdistuDagon) {
			if (tracker != null) {
				tracker.logEvent(context, "Chapter", "Bottom menu", "Favorites");
			}
			// Same toggle as the context menu's fav item, with the same snackbars.
			boolean addType = verseDb.toggleFavorite(verseIdSelectedTemp);
			if (addType) {
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ddedicatFinall)), "SHORT", 1);
			} else {
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.iumofbKnowle)), "SHORT", 1);
			}
			v.setSelected(true);
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return;
		} else if (id == R.id.tboastiDismaye) {
			if (tracker != null) {
				tracker.logEvent(context, "Chapter", "Bottom menu", "Notes");
			}
			// Opens the note editor for the stored verse id and flags notesChanged.
			NotesManager.INSTANCE.openNote(context, Integer.parseInt(verseIdSelectedTemp), 1);
			notesChanged = true;
			v.setSelected(true);
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return;
		} else if (id == R.id.kiocpxMoresh) {
			if (tracker != null) {
				tracker.logEvent(context, "Chapter", "Menu", "Copy");
			}
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if (clipboard != null) {
				// Copies the plain verse body, not the formatted share text.
				ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), bodySelectedStr);
				clipboard.setPrimaryClip(clip);
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ljudgmenImputed)), "SHORT", 0);
			}
			v.setSelected(true);
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return;
		} else if (id == R.id.munyfFxru) {
			if (tracker != null) {
				tracker.logEvent(context, "Chapter", "Menu", "Share");
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qfamiliaForwar));
			intent.putExtra(Intent.EXTRA_TEXT, copyTextShareTemporal);
			intent.setType("text/plain");
			Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.iconsenSight));
			startActivity(chooserIntent);
			v.setSelected(true);
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return;
		} else if (id == R.id.bhzmuForced) {
			if (tracker != null) {
				tracker.logEvent(context, "Chapter", "Menu", "Share as img");
			}
			Intent imageIntent = new Intent(context, JerusBondag.class);
			imageIntent.putExtra("ChapQuant", verseDb.getChapterCount(bookIdSelectedInt));
			imageIntent.putExtra("v_text", bodySelectedStr);
			imageIntent.putExtra("b_name", bookNameSelectedStr);
			imageIntent.putExtra("v_number", Integer.parseInt(verseNumberSelectedTemp));
			imageIntent.putExtra("c_number", chapterSelectedInt);
			imageIntent.putExtra("b_id", bookIdSelectedInt);
			imageIntent.putExtra("imgBg", helper.getImageBackground(context));
			imageIntent.putExtra("ref", "Verses");
			imageIntent.putExtra("from", "verse");
			imageIntent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(imageIntent);
			v.setSelected(true);
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return;
		} else {
			// An unknown id only marks the button selected and re-queries.
			v.setSelected(true);
			LoaderManager.getInstance(host).restartLoader(112, null, this);
			return;
		}

		// Fade to the new color when it was saved, otherwise fade back to the previous one.
		if (success) {
			helper.animateColor(context, linearLayout, prevBkColorSelectedInt, helper.colorByName(context, newColor), 300, 0);
			helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.hmemoriSzgcp)), "SHORT", 3);
		} else {
			helper.animateColor(context, linearLayout, helper.colorByName(context, newColor), prevBkColorSelectedInt, 300, 0);
		}

		v.setSelected(true);
		LoaderManager.getInstance(host).restartLoader(112, null, this);
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Null projection, selection and sort order return the provider's default rows. The
		// adapter reads texto, numero, capitulo, mark, libro and the row id from them.
		Uri uri = InheriCaesars.getInstance().favsUri;
		return new CursorLoader(context, uri, null, null, null, null);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// The overlay is hidden on any result, even a null cursor.
		loadingLayout.setVisibility(View.INVISIBLE);
		if (c != null) {
			// swapCursor leaves the previous cursor to the loader. An empty result shows a long
			// snackbar.
			cursorAdapter.swapCursor(c);
			if (c.getCount() == 0) {
				helper.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.goffendeArabia)), "LONG", 0);
			}
		}
	}


	// Stores the chosen verse and opens the highlight color sheet.
	public void saveVerseAndShowSheet(String verseId, int position, int prevBackColor, String number, String body, String bookName, int bookNumber, int bookId) {
		// runOnUiThread runs the body at once when called on the UI thread, as it is from
		// onContextItemSelected.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				// The bookNumber parameter receives the chapter, since the caller passes the
				// parsed chapter, and it is stored as "ver_capitulo", which btrulyPutti reads as
				// the chapter. apply() updates the in-memory values at once.
				editor.putString("ver_id_color", verseId)
						.putInt("ver_position_color", position)
						.putInt("ver_prior_color", prevBackColor)
						.putInt("ver_capitulo", bookNumber)
						.putInt("ver_id_libro", bookId)
						.putString("ver_number", number)
						.putString("ver_text", body)
						.putString("ver_nombre_libro", bookName)
						.apply();
				// The sheet layout is chosen by API level, split at Lollipop.
				View layout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						? getLayoutInflater().inflate(R.layout.priest_unders, null)
						: getLayoutInflater().inflate(R.layout.theref_ramot, null);

				colorSheet = new BottomSheetDialog(FavoritesActivity.this);
				colorSheet.setContentView(layout);

				// The sheet is shown only while the activity is not finishing; colorSheet is
				// assigned in either case.
				if (null != host && !host.isFinishing()) {
					colorSheet.show();
				}
			}
		});
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Enables dividers between menu groups before the menu is inflated.
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.prince_neither, menu);
		MenuItem itemFav = menu.findItem(R.id.menu_fav);
		MenuItem itemStore = menu.findItem(R.id.menu_store);
		MenuItem itemVideo = menu.findItem(R.id.menu_video);
		if (!helper.isFeatureEnabled(context, "str")) {
			itemStore.setVisible(false);
		}
		if (!helper.isFeatureEnabled(context, "vid")) {
			itemVideo.setVisible(false);
		}
		// The favorites item is always hidden on this screen; the store and video items depend on
		// feature flags.
		itemFav.setVisible(false);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_notes) {
			if (tracker != null) {
				tracker.logEvent(context, "Fav menu", "Click", "Notes");
			}
			startActivity(new Intent(FavoritesActivity.this, NotesActivity.class));
			return true;
		}
		if (id == R.id.menu_high) {
			if (tracker != null) {
				tracker.logEvent(context, "Fav menu", "Click", "Marked");
			}
			startActivity(new Intent(FavoritesActivity.this, MordecaShould.class));
			return true;
		}
		if (id == R.id.menu_feedback) {
			if (tracker != null) {
				tracker.logEvent(context, "Fav menu", "Click", "Feedback");
			}
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.bconscieFirstfr) });
			email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fcommaSurely) + ": " + getPackageName());
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, getResources().getString(R.string.ejehoshDivides)));
			return true;
		}
		if (id == R.id.menu_settings) {
			if (tracker != null) {
				tracker.logEvent(context, "Fav menu", "Click", "Settings");
			}
			startActivity(new Intent(this, ThrougFaces.class));
			return true;
		}
		if (id == R.id.menu_store) {
			if (tracker != null) {
				tracker.logEvent(context, "Fav menu", "Click", "Store");
			}
			helper.openFeature(context, "str");
			return true;
		}
		if (id == R.id.menu_video) {
			if (tracker != null) {
				tracker.logEvent(context, "Fav menu", "Click", "Video");
			}
			helper.openFeature(context, "vid");
			return true;
		}
		if (id == R.id.menu_ads) {
			if (tracker != null) {
				tracker.logEvent(context, "Fav menu", "Click", "Remove ads");
			}
			// Remove-ads opens its screen only when both string resources are non-empty; otherwise
			// the item is consumed with no action.
			if (context.getResources().getString(R.string.wtiszaLevit).equals("") || context.getResources().getString(R.string.ucyrusDesired).equals("")) {
				return true;
			}
			startActivity(new Intent(FavoritesActivity.this, GathereNeighb.class));
			return true;
		}
		if (id == R.id.menu_home) {
			if (tracker != null) {
				tracker.logEvent(context, "Fav menu", "Click", "Home");
			}
			startActivity(new Intent(FavoritesActivity.this, YamweCountr.class));
			return true;
		} else if (id == android.R.id.home) {
			// The up arrow behaves like back, then the event is passed to super.
			onBackPressed();
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursorAdapter != null) {
			// Detaches the adapter without closing its cursor; closing is handled by the step
			// below.
			cursorAdapter.swapCursor(null);
		}
		// On a configuration change the kept loader hands its cursor to the new screen.
		if (currentCursor != null && !isChangingConfigurations()) {
			currentCursor.close();
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
		if (holder != null) {
			holder = null;
		}
		if (notesChanged) {
			// Runs only if a note editor was opened from this screen.
			NotesManager.INSTANCE.release();
		}
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
		if (verseDb != null) {
			// Closes the database opened in onCreate, passing this class's simple name.
			verseDb.close(host.getClass().getSimpleName());
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// The sheet is dropped on every pause; saveVerseAndShowSheet builds a new one next time.
		if (colorSheet != null) {
			colorSheet.dismiss();
			colorSheet.cancel();
			colorSheet = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The font step becomes the decimal part of the scale. For example, 0 gives "1.0f", which
		// is 1.0, 3 gives 1.3, and 12 gives 1.12; Float.parseFloat accepts the trailing f.
		float fontScale = Float.parseFloat("1." + fontSize + "f");
		helper.applyFontScale(this, getResources().getConfiguration(), fontScale);
		// ExtraData is reset to an empty string on every resume.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
