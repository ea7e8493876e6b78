package info.zalritra.lbgooglemap.entity;

/**
 * One item of the start screen's menu grid: its label and its icon, a drawable resource id.
 */
public class MenuMain {
    private String itemName;
    private int iconName;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }
}
