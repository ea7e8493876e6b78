/*
 * Stand-in for the legacy Google Mobile Ads API (play-services-ads 19), a client of the Google Play
 * services app, which is absent here. Ad services are not rebuilt: every load answers through the
 * listener's error callback, as a network with no ad to give.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
