// Stand-in for the lanvitia airimos OnGetReplayPosListener: result of getReplayPos (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnGetReplayPosListener {
    void onGetReplayPosResult(long errCode, String errDesc, String time);
}
