/*
 * Immutable triple of doubles. In the converter, x is latitude, y longitude and z height, in
 * degrees on input to projectPoint and in radians afterwards.
 */
package geodesy;

import java.io.Serializable;

/**
 * Internal 3D point.
 */
public class Point3D implements Serializable{
    private double x;

    private double y;

    private double z;

    public Point3D(double x, double y, double z){
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public double getY() {
        return y;
    }
}
