// Stand-in for the lanvitia airimos OnUsePresetListener: result of usePreset (errCode 0 = OK).
package com.lanvitia.airimos.listener;

public interface OnUsePresetListener {
    void onUsePresetResult(long errCode, String errDesc);
}
