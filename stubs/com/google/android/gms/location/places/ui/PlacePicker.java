// Stand-in for Google Play services (location / places): the place picker is a screen of the Play
// services app, which is absent here and not rebuilt. This plain version names that screen's
// intent and reads the picked position back from the result; under Robolectric the caller plays
// the picker and hands back its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    /** The place in a picker result: its double extras "latitude" and "longitude". */
    public static Place getPlace(Context context, Intent intent) {
        LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0),
                intent.getDoubleExtra("longitude", 0));
        return () -> latLng;
    }

    public static class IntentBuilder {

        /** The intent that opens the picker screen. */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException,
                GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }
}
