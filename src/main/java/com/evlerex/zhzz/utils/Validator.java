package com.evlerex.zhzz.utils;

import java.util.regex.Pattern;

/**
 * Recognises the H5 app's build files whose names carry a content hash (e.g. "app.3f2a9c1d.css",
 * "chunk-vendors.8e21b0aa.js"): a new build gets new names, so a cached copy never goes stale.
 */
public class Validator {
    private static final Pattern APP_CSS = Pattern.compile("[\\w-]+\\.[0-9a-f]{8,}\\.css");
    private static final Pattern APP_JS = Pattern.compile("[\\w-]+\\.[0-9a-f]{8,}\\.js");

    public static boolean isAppCssFile(String fileName) {
        return fileName != null && APP_CSS.matcher(fileName).matches();
    }

    public static boolean isAppJsFile(String fileName) {
        return fileName != null && APP_JS.matcher(fileName).matches();
    }
}
