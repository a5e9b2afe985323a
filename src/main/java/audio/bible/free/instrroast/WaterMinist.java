package audio.bible.free.instrroast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.swiftlegions.AppHelper;

public class WaterMinist extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if(intent.getAction() != null){
            AppHelper appHelper1 = AppHelper.INSTANCE;
            appHelper1.startServices(KirjatSpirit.getAppContext());
            appHelper1.scheduleAlarm(1,
                    prefs.getString("verTime", "" + appHelper1.getDefaultTime()[0] + ":" + appHelper1.getDefaultTime()[1]),
                    context,
                    prefs.getString("verFreq", "day"),
                    "instrroast.SyrianTrump",
                    1,
                    "verTime");
        }
	}
}
