/* Stand-in for the Google Mobile Ads SDK, whose public API is not served here: only the members this app
 * calls; every ad load ends in the SDK's "no fill" error on the main thread. See README. */
package com.google.android.gms.ads;

import android.location.Location;

/** No ad server is reached here, so a request carries nothing. */
public class AdRequest {

    public static class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
