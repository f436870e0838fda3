// Stand-in for the Huawei eSDK LocBroadcastReceiver (receiver of the SDK layer's in-process broadcasts).
package com.huawei.opensdk.commonservice.localbroadcast;

public interface LocBroadcastReceiver {
    void onReceive(String action, Object data);
}
