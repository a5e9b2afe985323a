package audio.bible.free.instrroast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import audio.bible.free.swiftlegions.AppHelper;

public class OrderConfide extends BroadcastReceiver {
    private final AppHelper appHelper = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (appHelper.shouldTrackState(context)) {
            intent.getStringExtra("state");
        }
    }
}
