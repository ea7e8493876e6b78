// Stand-in for Google Play services (location): play-services-location only works with the Play
// services app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Status codes of a settings check; RESOLUTION_REQUIRED (6) comes from CommonStatusCodes. */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
