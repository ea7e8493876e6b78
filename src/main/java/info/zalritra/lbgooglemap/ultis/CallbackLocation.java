/*
 * A callback that receives one Location through gotLocation.
 */
package info.zalritra.lbgooglemap.ultis;

import android.location.Location;

public interface CallbackLocation {
    public void gotLocation(Location location);
}
