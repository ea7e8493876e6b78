/*
 * Holds an ellipsoid's semi-major axis and inverse flattening. Callers derive the flattening as 1
 * / inverseFlattening, so an inverse flattening of 0 yields an infinite flattening.
 */
package geodesy;

import java.io.Serializable;

/**
 * Base holder for ellipsoid parameters.
 */
public class Ellipsoid implements Serializable {

    private double semiMajorAxis;

    private double inverseFlattening;

    public Ellipsoid(String name, double semiMajorAxis, double inverseFlattening ){
        this.semiMajorAxis = semiMajorAxis;
        this.inverseFlattening = inverseFlattening;
    }

    public double getSemiMajorAxis() {
        return semiMajorAxis;
    }

    public double getInverseFlattening() {
        return inverseFlattening;
    }

}
