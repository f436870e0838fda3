// Stand-in for the lanvitia airimos OnStreamChangeListener: result of streamChange (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnStreamChangeListener {
    void onStreamChangeResult(long errCode, String errDesc);
}
