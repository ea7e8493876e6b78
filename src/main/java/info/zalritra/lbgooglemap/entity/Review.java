package info.zalritra.lbgooglemap.entity;

import java.io.Serializable;

/**
 * One review of a place. time is the relative description (e.g. "a month ago"), timeStamp the
 * review time in seconds since the epoch. A list of them travels under "EXTRA_REVIEWS".
 */
public class Review implements Serializable {
    private String name;
    private String language;
    private String messageText;
    private int numberRating;
    private String time;
    private String url;
    private long timeStamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public int getNumberRating() {
        return numberRating;
    }

    public void setNumberRating(int numberRating) {
        this.numberRating = numberRating;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
