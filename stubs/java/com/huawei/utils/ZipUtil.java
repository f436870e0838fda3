// Stand-in for the Huawei eSDK file helper (ZipUtil.getCanonicalPath).
package com.huawei.utils;

import java.io.File;
import java.io.IOException;

public final class ZipUtil {
    private ZipUtil() {
    }

    public static String getCanonicalPath(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }
}
