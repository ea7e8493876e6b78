// Stand-in for Google Play services (location / places): the Places library only works with the
// Play services app, which is absent here, so this plain Java version is used instead.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

/**
 * The place picker needs the Play services app, which is absent here, so the picker cannot be
 * opened: IntentBuilder.build always throws GooglePlayServicesNotAvailableException.
 */
public class PlacePicker {

    /** No picker ever runs, so there is never a place to return. */
    public static Place getPlace(Context context, Intent intent) {
        return null;
    }

    public static class IntentBuilder {

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException,
                GooglePlayServicesNotAvailableException {
            throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
        }
    }
}
