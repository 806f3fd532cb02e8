package net.bralavex.download.bean;

/**
 * Holds a video name and an int icon value; both are set once in the constructor and have no
 * setters.
 */
public class ItemBean {
    private String videoName;
    private int videoIcon;

    public ItemBean(String videoName, int videoIcon) {
        this.videoName = videoName;
        this.videoIcon = videoIcon;
    }

    public String getVideoName() {
        return videoName;
    }

    public int getVideoIcon() {
        return videoIcon;
    }
}
