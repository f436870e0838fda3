// Stand-in for the lanvitia airimos QueryPresetTask: a task type only, nothing in the app calls ServiceManager.queryPreset (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnQueryPresetListener;
import com.lanvitia.airimos.parameter.QueryPresetParam;

class QueryPresetTask extends BaseTask {

    QueryPresetTask(QueryPresetParam param, OnQueryPresetListener listener) {
    }
}
