/*
 * A mutable record of one saved route, filled and read through paired setters and getters, with
 * text for the id and names and doubles for the four coordinates. Being Serializable lets a
 * History be put whole into an Intent or Bundle extra.
 */
package info.zalritra.lbgooglemap.entity;

import java.io.Serializable;

/**
 * One row of the HISTORY table: a route's start and end names and their coordinates.
 */
public class History implements Serializable {
    private String _id;
    private String startName;
    private String endName;
    /**
     * Primitive doubles, so an unset coordinate reads as 0.0 rather than null, and a caller cannot
     * tell an unset point from one at latitude or longitude 0.
     */
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }
}
