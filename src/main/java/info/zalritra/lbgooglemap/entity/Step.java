/*
 * A mutable holder for one route step's text fields, each filled through its setter;
 * html_instructions holds markup, so showing it as plain text shows the tags.
 */
package info.zalritra.lbgooglemap.entity;

/**
 * One step of a Directions leg: its instructions (HTML), travel mode, maneuver, distance and
 * duration as text.
 */
public class Step {
    private String html_instructions;
    private String travel_mode;
    private String maneuver;
    private String distance;
    /**
     * Distance and duration are display text, not numbers, so totals need parsing.
     */
    private String duration;

    /**
     * Returns the markup as stored; any rendering of the HTML is up to the caller.
     */
    public String getHtml_instructions() {
        return html_instructions;
    }

    public void setHtml_instructions(String html_instructions) {
        this.html_instructions = html_instructions;
    }

    public void setTravel_mode(String travel_mode) {
        this.travel_mode = travel_mode;
    }

    public String getManeuver() {
        return maneuver;
    }

    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
