package net.bralavex.download.bean;

/**
 * Posted on the EventBus; code -999 means the download lists changed (queued, finished or deleted).
 */
public class EventBean {
    public int code;

    public EventBean(int code) {
        this.code = code;
    }
}
