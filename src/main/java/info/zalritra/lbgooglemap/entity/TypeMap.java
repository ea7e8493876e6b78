package info.zalritra.lbgooglemap.entity;

import java.io.Serializable;

/**
 * One kind of place to search for: its display name, its Places type key (the sign, e.g.
 * "restaurant") and the drawable id of its icon. Travels in a bundle under "TYPE_MAP".
 */
public class TypeMap implements Serializable {
    private String name;
    private String sign;
    private int imageIcon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getImageIcon() {
        return imageIcon;
    }

    public void setImageIcon(int imageIcon) {
        this.imageIcon = imageIcon;
    }
}
