/*
 * Preference that adds no behavior; its three constructors forward to Preference so it can be
 * inflated from XML or built in code.
 */
package audio.bible.free.swiftlegions;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class MessengRamothg extends Preference {

	public MessengRamothg(Context context) {
		super(context);		
	}

	public MessengRamothg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessengRamothg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
}
