/* Stand-in for Firebase Cloud Messaging: its device side is Google Play services, which this host does not
 * have (the served SDK's getToken() always fails without it). A push is delivered the way the host would, by
 * calling the service's onMessageReceived with a RemoteMessage. See README. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Nothing in this stub ever calls this, while the SDK calls it whenever a new registration
     * token is issued.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
