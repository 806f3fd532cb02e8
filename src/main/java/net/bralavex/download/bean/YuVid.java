/*
 * One playable format that VideoInfoLoader parses and offers for download.
 */
package net.bralavex.download.bean;

public class YuVid {
    public String w_h;
    public String clarity;
    public String ext;
    public String url;
}
