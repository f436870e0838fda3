// Stand-in for the lanvitia airimos OnStopLiveListener: result of stopLive (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnStopLiveListener {
    void onStopLiveResult(long errCode, String errDesc);
}
