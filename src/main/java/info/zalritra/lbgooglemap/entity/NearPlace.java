package info.zalritra.lbgooglemap.entity;

/**
 * One row of the near places list: a place with its distance and travel time from the user, as
 * the distance matrix gives them (e.g. "1.2 km", "3 mins").
 */
public class NearPlace {
    private String name;
    private String vicinity;
    private String distance;
    private String time;
    private String placeID;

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }
}
