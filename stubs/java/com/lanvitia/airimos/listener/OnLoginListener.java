// Stand-in for the lanvitia airimos OnLoginListener: result of login (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnLoginListener {
    void onLoginResult(long errCode, String errDesc);
}
