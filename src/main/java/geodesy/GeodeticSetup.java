/*
 * Pairs the target ellipsoid with the datum parameters. The converter reads the ellipsoid for
 * projection and both values for the datum shift; SettingsLoader builds it from preferences.
 */
package geodesy;

import java.io.Serializable;

/**
 * Holder for ellipsoid and 7-parameter transform datum
 * settings
 */
public class GeodeticSetup implements Serializable{

    private Ellipsoid ellipsoid;

    private DatumParams datum;

    public GeodeticSetup(Ellipsoid ellipsoid, DatumParams datum){
        this.ellipsoid = ellipsoid;
        this.datum = datum;
    }

    public DatumParams getDatum() {
        return datum;
    }

    public Ellipsoid getEllipsoid() {
        return ellipsoid;
    }
}
