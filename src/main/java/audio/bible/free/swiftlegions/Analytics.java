/*
 * Singleton that sends events to Firebase and Facebook; each client is used only after its init
 * method has created it. logEvent respects the user's analytics setting, but logScreenView does
 * not check it.
 */
package audio.bible.free.swiftlegions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {

	INSTANCE;

	private FirebaseAnalytics firebase;
	private static AppEventsLogger facebookLogger;

	public void logScreenView(Activity activity, String screenName) {
		if (firebase != null) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
			bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
			firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		}
	}

	public void initFacebook(Context context) {
		facebookLogger = AppEventsLogger.newLogger(context);
	}

	public void initFirebase(Context context) {
		firebase = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Firebase gets Action and Label params under the event name with spaces turned to
	 * underscores, so "Tool service" becomes "Tool_service". Facebook gets the raw name with a
	 * single param keyed by action, e.g. {Interstitial: Closed}.
	 */
	public void logEvent(Context context, String event, String action, String label) {
		if (AppHelper.INSTANCE.isAnalyticsEnabled(context)) {
			if (firebase != null) {
				Bundle bundle = new Bundle();
				bundle.putString("Action", action);
				bundle.putString("Label", label);
				firebase.logEvent(event.replaceAll(" ", "_"), bundle);
			}

			if (facebookLogger != null) {
				Bundle bundle = new Bundle();
				bundle.putString(action, label);
				facebookLogger.logEvent(event, bundle);
			}
		}
	}
}
