/*
 * Holds a central meridian as degrees, minutes and seconds. Only the degrees can change after
 * construction, and projectGeodetic overwrites a zero degree value in place, so every holder of
 * this object sees the new value.
 */
package geodesy;

import java.io.Serializable;

/**
 * Central meridian given as degrees, minutes and seconds.
 */
public class CentralMeridian implements Serializable{

    int degrees;
    int minutes;
    double seconds;

    public CentralMeridian(int degrees, int minutes, double seconds){
        this.degrees = degrees;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public int getDegrees() {
        return degrees;
    }
    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }

    public double getSeconds() {
        return seconds;
    }

    public int getMinutes() {
        return minutes;
    }



}
