// Stand-in for the lanvitia airimos OnStartLiveListener: result of startLive (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnStartLiveListener {
    void onStartLiveResult(long errCode, String errDesc, String streamToken);
}
