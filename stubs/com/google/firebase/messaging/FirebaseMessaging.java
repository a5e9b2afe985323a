/* Stand-in for Firebase Cloud Messaging: its device side is Google Play services, which this host does not
 * have (the served SDK's getToken() always fails without it). A push is delivered the way the host would, by
 * calling the service's onMessageReceived with a RemoteMessage. See README. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    /**
     * A new random token for each process, unlike FCM, whose token is issued by Firebase and kept
     * across app restarts.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** The registration token, made once and kept. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
