package com.evlerex.zhzz.gallery.utils;

import java.util.List;

/**
 * Images handed from the bridge to ImageFullScreenActivity: their URLs and the one shown first.
 */
public class GalleryGlobal {
    public static int index;
    public static List<String> urls;
}
