// Stand-in for the Huawei eSDK key management (KMC) singleton; nothing is asked of it but to exist.
package com.huawei.utils;

public final class KmcManagerUtil {
    private static final KmcManagerUtil INS = new KmcManagerUtil();

    public static KmcManagerUtil getIns() {
        return INS;
    }
}
