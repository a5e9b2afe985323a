/* Stand-in for the Google Mobile Ads SDK, whose public API is not served here: only the members this app
 * calls; every ad load ends in the SDK's "no fill" error on the main thread. See README. */
package com.google.android.gms.ads;

public class AdError {

    /**
     * Unlike the real AdError, these fields have no getters.
     */
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + ", Domain: " + domain + " }";
    }
}
