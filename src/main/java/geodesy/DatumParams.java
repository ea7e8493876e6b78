/*
 * Carries the seven datum-transform values (three translations, three rotations and a scale) plus
 * a name, with no setters. datumShift treats the rotations as arc-seconds and flips the sign of
 * translations and rotations.
 */
package geodesy;

import java.io.Serializable;

/**
 * Hold parameters for 7-parameters datum transform
 */
public class DatumParams implements Serializable{

    private String name;

    private double dx;

    private double dy;

    private double dz;

    private double rx;

    private double ry;

    private double rz;

    private double scale;


    public DatumParams(String name, double dx, double dy, double dz, double rx, double ry, double rz, double scale){
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.rx = rx;
        this.ry = ry;
        this.rz = rz;
        this.scale = scale;
    }

    public double getDx() {
        return dx;
    }

    public double getDy() {
        return dy;
    }

    public double getDz() {
        return dz;
    }

    public double getScale() {
        return scale;
    }

    public String getName() {
        return name;
    }

    public double getRx() {
        return rx;
    }

    public double getRy() {
        return ry;
    }

    public double getRz() {
        return rz;
    }

    @Override
    public String toString() {
        // Prints the name followed by the seven values in constructor order, separated by
        // semicolons. The loader's defaults give WGS84(0.0; 0.0; 0.0; 0.0; 0.0; 0.0; 0.0).
        return name +
                "(" + dx +
                "; " + dy +
                "; " + dz +
                "; " + rx +
                "; " + ry +
                "; " + rz +
                "; " + scale +
                ")";
    }
}
