package info.zalritra.lbgooglemap.entity;

import java.io.Serializable;

/**
 * One row of the points table (DBAdapter): a saved location, its coordinates kept as text.
 * Travels in a list under the "POINT" extra.
 */
public class Point implements Serializable {
    private String id;
    private String latitude;
    private String longitude;

    public void setId(String id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
