// Stand-in for Google Play services (maps): play-services-maps only works with the Play services
// app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change, made by CameraUpdateFactory and applied by GoogleMap.moveCamera. */
public final class CameraUpdate {

    /** Works out the new camera from the current one and the view size in pixels. */
    interface Change {

        CameraPosition apply(CameraPosition camera, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
