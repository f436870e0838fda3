// Stand-in for the lanvitia airimos OnDelPresetListener: result of delPreset (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnDelPresetListener {
    void onDelPresetResult(long errCode, String errDesc);
}
