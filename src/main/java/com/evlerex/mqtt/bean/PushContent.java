package com.evlerex.mqtt.bean;

/**
 * The JSON content of a pushed message: what the notification shows and the page it opens.
 */
public class PushContent {
    private String title;
    private String body;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }
}
