// Stand-in for the lanvitia airimos UsePresetTask: a task type only, nothing in the app calls ServiceManager.usePreset (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnUsePresetListener;
import com.lanvitia.airimos.parameter.UseAndDelPresetParam;

class UsePresetTask extends BaseTask {

    UsePresetTask(UseAndDelPresetParam param, OnUsePresetListener listener) {
    }
}
