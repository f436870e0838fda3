// Stand-in for the lanvitia airimos OnLockPtzListener: result of lockPtz (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnLockPtzListener {
    void onLockPtzResult(long errCode, String errDesc);
}
