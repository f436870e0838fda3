// Stand-in for the lanvitia airimos OnDragReplayListener: result of dragReplay (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnDragReplayListener {
    void onDragReplayResult(long errCode, String errDesc);
}
