// Stand-in for the lanvitia airimos OnUnLockPtzListener: result of unLockPtz (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnUnLockPtzListener {
    void onUnLockPtzResult(long errCode, String errDesc);
}
