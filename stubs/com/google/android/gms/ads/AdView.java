/*
 * Stand-in for the legacy Google Mobile Ads API (play-services-ads 19), a client of the Google Play
 * services app, which is absent here. Ad services are not rebuilt: every load answers through the
 * listener's error callback, as a network with no ad to give.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No listener is set on a banner here, so a failed load has no one to tell. */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
