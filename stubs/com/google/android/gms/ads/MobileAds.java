/*
 * Stand-in for the legacy Google Mobile Ads API (play-services-ads 19), a client of the Google Play
 * services app, which is absent here. Ad services are not rebuilt: every load answers through the
 * listener's error callback, as a network with no ad to give.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus());
        }
    }
}
