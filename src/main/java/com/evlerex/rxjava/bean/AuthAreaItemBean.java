package com.evlerex.rxjava.bean;

import java.util.List;

/**
 * An area in the tree of a user's authorised areas. An area above the authorised one carries its
 * children; an authorised one ({@code auth}) has its children fetched on demand.
 */
public class AuthAreaItemBean {
    private String id;
    private String areaName;
    private boolean auth;
    private List<ChildrenBean> children;
    /** Selection in the picker; not part of the JSON. */
    private transient boolean selected;

    public String getId() {
        return id;
    }

    public String getAreaName() {
        return areaName;
    }

    public boolean isAuth() {
        return auth;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same JSON fields as the item itself.
     */
    public static class ChildrenBean {
        private String id;
        private String areaName;
        private boolean auth;
        private List<ChildrenBean> children;
    }
}
