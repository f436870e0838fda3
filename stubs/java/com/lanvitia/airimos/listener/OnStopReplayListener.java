// Stand-in for the lanvitia airimos OnStopReplayListener: result of stopReplay (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnStopReplayListener {
    void onStopReplayResult(long errCode, String errDesc);
}
