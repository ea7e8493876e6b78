package info.zalritra.lbgooglemap.entity;

/**
 * One address suggested by the autocomplete service: the name shown in the suggestion list.
 */
public class AutoComplete {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
