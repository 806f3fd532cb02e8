/*
 * Holds one video's fields through plain getters and setters that store and return the exact
 * references given. For example, getVidList hands back the same list object that was passed to
 * setVidList.
 */
package net.bralavex.download.bean;

import java.util.List;

/**
 * A video as the video-info service describes it: id, thumbnail, decoded title and its formats.
 */
public class YuBean {
    private String id;
    private String icon;
    private String title;
    /**
     * One entry per available format of the video; null until setVidList is called.
     */
    private List<YuVid> vidList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<YuVid> getVidList() {
        return vidList;
    }

    public void setVidList(List<YuVid> vidList) {
        this.vidList = vidList;
    }
}
