/*
 * Stand-in for the legacy Google Mobile Ads API (play-services-ads 19), a client of the Google Play
 * services app, which is absent here. Ad services are not rebuilt: every load answers through the
 * listener's error callback, as a network with no ad to give.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
