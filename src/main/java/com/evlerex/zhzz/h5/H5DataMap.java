package com.evlerex.zhzz.h5;

import com.evlerex.zhzz.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Icons a page may name for the title bar's subtitle (JS showSubtitle "iconId").
 */
public class H5DataMap {
    private static final Map<String, Integer> sSubtitleIcons = new HashMap<>();

    static {
        sSubtitleIcons.put("choose", R.mipmap.ic_choose);
    }

    /**
     * @return the drawable for {@code iconId}, or 0 when the page gave none or an unknown one
     * (the subtitle then shows its text).
     */
    public static int getSubtitleIcon(String iconId) {
        Integer id = iconId == null ? null : sSubtitleIcons.get(iconId);
        return id == null ? 0 : id;
    }
}
