/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here. Ad services are not
 * rebuilt: every load answers through the listener's error callback, as a network with no ad to give.
 */
package com.facebook.ads;

public interface Ad {
}
