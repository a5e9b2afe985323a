/* Stand-in for Firebase Cloud Messaging: its device side is Google Play services, which this host does not
 * have (the served SDK's getToken() always fails without it). A push is delivered the way the host would, by
 * calling the service's onMessageReceived with a RemoteMessage. See README. */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final Map<String, String> data = new HashMap<>();

        /**
         * The recipient is ignored in this stub, while the SDK's builder records it in the message
         * it builds.
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
