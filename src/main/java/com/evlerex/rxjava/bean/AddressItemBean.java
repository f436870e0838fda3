package com.evlerex.rxjava.bean;

/**
 * An area: its code and name.
 */
public class AddressItemBean {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
