/*
 * A mutable, serializable record of one nearby search result, filled through setters and read
 * through getters; being Serializable is what lets a list of them go into a bundle.
 */
package info.zalritra.lbgooglemap.entity;

import java.io.Serializable;

/**
 * One result of a nearby search. A list of them travels in a bundle under "PLACE".
 */
public class Place implements Serializable {
    private double latitude;
    /**
     * Like latitude, a primitive double, so an unset value reads as 0.0, not null.
     */
    private double longtitude;
    private String name;
    private String vicinity;
    private String placeID;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }
}
