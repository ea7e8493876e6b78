/*
 * A plain mutable record of one place's details: callers fill each field through its setter and
 * read it back through the matching getter, and no field depends on another or is checked.
 */
package info.zalritra.lbgooglemap.entity;

/**
 * The details of one place. Every field is null until set; a null field hides its section.
 * rating and statusOpen are kept as text, e.g. "4.3" and "true".
 */
public class DetailPlace {
    private String name;
    private String vicinity;
    private String webSite;
    private String map;
    private String phoneNumber;
    /**
     * Filled by setRanting and read by getRating; it stays text, so a caller that compares ratings
     * must parse it first.
     */
    private String rating;
    private String statusOpen;
    /**
     * Stored as one text value; nothing here splits it into days.
     */
    private String openWeekDay;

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

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRating() {
        return rating;
    }

    /**
     * The only writer of rating; nothing here checks that the text is numeric.
     */
    public void setRanting(String rating) {
        this.rating = rating;
    }

    public String getStatusOpen() {
        return statusOpen;
    }

    public void setStatusOpen(String statusOpen) {
        this.statusOpen = statusOpen;
    }

    public String getOpenWeekDay() {
        return openWeekDay;
    }

    public void setOpenWeekDay(String openWeekDay) {
        this.openWeekDay = openWeekDay;
    }
}
