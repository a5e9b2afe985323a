package audio.bible.free.instrroast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import audio.bible.free.KirjatSpirit;
import audio.bible.free.swiftlegions.AppHelper;

public class DeceitfPurse extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
        if(intent.getAction() != null){
            AppHelper.INSTANCE.startServices(KirjatSpirit.getAppContext());
        }
	}
}
