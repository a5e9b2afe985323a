/* Stand-in for Facebook Audience Network, which loads its ad code from a bundled dex that a JVM host can't
 * run: only the members this app calls; every ad load ends in the SDK's "no fill" error on the main thread.
 * See README. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout layout) {
        super(context);
    }

    /**
     * These setters do nothing here, whereas the real view restyles its icon.
     */
    public void setIconColor(int color) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int sizeDp) {
    }
}
