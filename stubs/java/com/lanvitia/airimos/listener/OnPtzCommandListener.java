// Stand-in for the lanvitia airimos OnPtzCommandListener: result of ptzCommand (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnPtzCommandListener {
    void onPtzCommandResult(long errCode, String errDesc);
}
