package info.zalritra.lbgooglemap.entity;

/**
 * One vertex of a shape being edited on the map, in degrees. The editors move it in place with
 * setPosition while it is dragged.
 */
public class GPoint {
    private double lat;
    private double lng;
    /** Nothing names the vertices traced on the map, so theirs is null. */
    private String name;

    public GPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public void setPosition(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
