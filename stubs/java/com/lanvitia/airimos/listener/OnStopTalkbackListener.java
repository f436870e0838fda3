// Stand-in for the lanvitia airimos OnStopTalkbackListener: result of stopTalkback (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnStopTalkbackListener {
    void onStopTalkbackResult(long errCode, String errDesc);
}
