/*
 * Holds a projected result as two doubles and prints them as "x : y". projectGeodetic puts its
 * along-meridian series value in x and its across-meridian value in y.
 */
package geodesy;

import java.io.Serializable;
import java.util.Date;

/**
 * Holder for result point of convert coordinate.
 *
 */
public class PlanePoint implements Serializable {

    private double x;

    private double y;

    public PlanePoint(double x, double y, double z, String title){
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setSettings(ProjectionSettings settings) {
    }

    public void setTimestamp(Date timestamp) {
    }


    public PlanePoint(double pointX, double pointY, double z, String title, double latitude, double longitude) {
        this.x = pointX;
        this.y = pointY;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return Double.toString(x) + " : " + Double.toString(y);
    }
}
