// Stand-in for the lanvitia airimos DelPresetTask: a task type only, nothing in the app calls ServiceManager.delPreset (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnDelPresetListener;
import com.lanvitia.airimos.parameter.UseAndDelPresetParam;

class DelPresetTask extends BaseTask {

    DelPresetTask(UseAndDelPresetParam param, OnDelPresetListener listener) {
    }
}
