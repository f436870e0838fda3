// Stand-in for the lanvitia airimos OnQueryPresetListener: result of queryPreset (errCode 0 = OK).
package com.lanvitia.airimos.listener;

import com.lanvitia.airimos.protocol.PresetInfo;

import java.util.List;

public interface OnQueryPresetListener {
    void onQueryPresetResult(long errCode, String errDesc, List<PresetInfo> presets);
}
