/* Stand-in for Facebook Audience Network, which loads its ad code from a bundled dex that a JVM host can't
 * run: only the members this app calls; every ad load ends in the SDK's "no fill" error on the main thread.
 * See README. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
    }

    /**
     * Binds nothing here, unlike the real one, which tracks clicks on these views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }
}
