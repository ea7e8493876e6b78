/*
 * Stand-in for the legacy Google Mobile Ads API (play-services-ads 19), a client of the Google Play
 * services app, which is absent here. Ad services are not rebuilt: every load answers through the
 * listener's error callback, as a network with no ad to give.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad to show."));
        }
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public void show() {
    }
}
