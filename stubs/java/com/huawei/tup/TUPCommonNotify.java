// Stand-in for the Huawei TUP notification envelope (TUPCommonNotify): {"notify": id, ...} as Gson reads it.
package com.huawei.tup;

public class TUPCommonNotify {
    private int notify;

    public int getNotify() {
        return notify;
    }
}
