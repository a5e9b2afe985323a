/*
 * Settings screen. onCreate styles the window, replaces the action bar title with a custom view
 * holding a text label, and places a SettingsFragment in the container. The up arrow finishes the
 * activity, and back plays a custom transition.
 */
package audio.bible.free.swiftlegions;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import audio.bible.free.R;
import base.BaseActivity;
import app.onboarding.permissions.SettingsFragment;

public class ThrougFaces extends BaseActivity {

	private SharedPreferences prefs;
	private final AppHelper appHelper = AppHelper.INSTANCE;

	@Override
	public void onBackPressed() {
        // Sets the enter and exit animation pair used when back leaves this screen.
        overridePendingTransition(R.anim.ahija_thereo, R.anim.runnin_hencef);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yvkzg_choose);

		appHelper.setupWindow(this, getWindow());
		// The app's one preference store; renaming the class does not
		// switch to a different store.
		prefs = appHelper.getPreferences(this, getClass().getSimpleName());

		ActionBar actionBarCompat = getSupportActionBar();
		if (actionBarCompat != null) {
			actionBarCompat.setDisplayHomeAsUpEnabled(true);
			actionBarCompat.setDisplayShowHomeEnabled(true);
			actionBarCompat.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated with no parent, because the action bar owns the view once setCustomView
			// attaches it.
			@SuppressLint("InflateParams") View viewActionBar = inflater.inflate(R.layout.spoken_foreto, null);
			TextView tv = viewActionBar.findViewById(R.id.mbowedFrien);
			actionBarCompat.setCustomView(viewActionBar);
			actionBarCompat.setDisplayShowCustomEnabled(true);
			tv.setText(getResources().getString(R.string.uepjxyDelight));
		}

		// The replace runs on every onCreate, including recreation after a configuration change,
		// so a new fragment takes the place of any restored one.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen, but the event still goes to super and its result is returned.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the stored "ExtraData" value in the app's store each time the screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
