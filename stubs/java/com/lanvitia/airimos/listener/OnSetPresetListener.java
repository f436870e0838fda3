// Stand-in for the lanvitia airimos OnSetPresetListener: result of setPreset (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnSetPresetListener {
    void setPresetResult(long errCode, String errDesc);
}
