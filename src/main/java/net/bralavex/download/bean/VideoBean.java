/*
 * Serializable record of one download; DownloadHelper stores it as the task's extra, and isnewtag
 * starts true.
 */
package net.bralavex.download.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {
    public String iconUrl;
    public String videoUrl;
    public String videoId;
    public String name;
    public String time;
    public boolean isnewtag=true;
}
