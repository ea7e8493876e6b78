// Stand-in for Google Play services (location / places): the Places library only works with the
// Play services app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place chosen in the place picker. */
public interface Place {

    LatLng getLatLng();
}
