// Stand-in for the lanvitia airimos OnStartReplayListener: result of startReplay (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnStartReplayListener {
    void onStartReplayResult(long errCode, String errDesc, String streamToken);
}
