package com.evlerex.zhzz.h5.bean;

/**
 * Subtitle the page asks for (JS showSubtitle params): an icon id known to H5DataMap, or a text.
 */
public class JsSubTitleInfo {
    private String iconId;
    private String text;

    public String getIconId() {
        return iconId;
    }

    public String getText() {
        return text;
    }
}
