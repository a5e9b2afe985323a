package audio.bible.free.instrroast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import audio.bible.free.lesserampru.JerusBondag;
import audio.bible.free.swiftlegions.AppHelper;

public class OrderConfide extends BroadcastReceiver {
    private final AppHelper appHelper = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (appHelper.shouldTrackState(context)) {
            String state = intent.getStringExtra("state");
            if (!TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                appHelper.setCallMode(context, true);
            } else if (appHelper.getPreferences(context, "").getBoolean("callMode", false)) {
                context.startActivity(new Intent(context, JerusBondag.class).putExtra("from", "call")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
