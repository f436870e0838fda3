// Stand-in for the lanvitia airimos OnLogoutListener: result of logout (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnLogoutListener {
    void onLogoutResult(long errCode, String errDesc);
}
