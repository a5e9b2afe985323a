/* Stand-in for Facebook Audience Network, which loads its ad code from a bundled dex that a JVM host can't
 * run: only the members this app calls; every ad load ends in the SDK's "no fill" error on the main thread.
 * See README. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Empty here, whereas the real call initializes the SDK.
     */
    public static void initialize(Context context) {
    }
}
