// Stand-in for the Huawei eSDK CallInfo (one call as the SDK reports it; handed on in the "call_info" extra).
package com.huawei.opensdk.callmgr;

import java.io.Serializable;

public class CallInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int callID;
    private final String peerNumber;
    private final boolean videoCall;

    public CallInfo(int callID, String peerNumber, boolean videoCall) {
        this.callID = callID;
        this.peerNumber = peerNumber;
        this.videoCall = videoCall;
    }

    public int getCallID() {
        return callID;
    }

    public String getPeerNumber() {
        return peerNumber;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    @Override
    public String toString() {
        return "CallInfo{callID=" + callID + ", peerNumber=" + peerNumber + ", video=" + videoCall + "}";
    }
}
