// Stand-in for the lanvitia airimos OnKeepaliveListener: result of keepalive (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnKeepaliveListener {
    void onKeepaliveResult(long errCode, String errDesc);
}
