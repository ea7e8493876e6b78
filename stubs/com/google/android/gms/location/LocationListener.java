// Stand-in for Google Play services (location): play-services-location only works with the Play
// services app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
