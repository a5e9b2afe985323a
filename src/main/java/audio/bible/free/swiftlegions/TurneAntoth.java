/*
 * Trampoline activity opened from the notification. It applies the night mode stored under modType
 * (default 1), logs the visit, launches the settings screen with NO_HISTORY and finishes at once.
 */
package audio.bible.free.swiftlegions;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import base.BaseActivity;

public class TurneAntoth extends BaseActivity {

	SharedPreferences prefs;
	int modType;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
		modType = prefs.getInt("modType", 1);
		AppCompatDelegate.setDefaultNightMode(modType);

		Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

		Intent intent = new Intent(this, ThrougFaces.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		finish();
	}
}
