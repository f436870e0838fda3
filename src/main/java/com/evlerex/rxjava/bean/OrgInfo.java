package com.evlerex.rxjava.bean;

/**
 * An organisation of the org tree.
 */
public class OrgInfo {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
