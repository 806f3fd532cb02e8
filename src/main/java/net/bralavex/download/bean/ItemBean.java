package net.bralavex.download.bean;

/**
 * Holds a menu entry's name and int icon value; both are set once in the constructor and have no
 * setters.
 */
public class ItemBean {
    private String name;
    private int icon;

    public ItemBean(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
