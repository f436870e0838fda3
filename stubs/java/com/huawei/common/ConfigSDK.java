// Stand-in for the Huawei eSDK configuration singleton (ConfigSDK): a plain deployment without the special networks.
package com.huawei.common;

import java.util.ArrayList;
import java.util.List;

public final class ConfigSDK {
    private static final ConfigSDK INS = new ConfigSDK();

    /** Contacts shown before the sorted ones (e.g. unknown callers); empty until someone adds to it. */
    private final List<PersonalContact> strangers = new ArrayList<PersonalContact>();

    public static ConfigSDK getIns() {
        return INS;
    }

    public List<PersonalContact> getStrangers() {
        return strangers;
    }

    public boolean isShenZhenGongAn() {
        return false;
    }

    public String getNetWorkType() {
        return "";
    }

    public boolean isV5R2NetType() {
        return false;
    }
}
