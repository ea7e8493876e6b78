/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here. Ad services are not
 * rebuilt: every load answers through the listener's error callback, as a network with no ad to give.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
