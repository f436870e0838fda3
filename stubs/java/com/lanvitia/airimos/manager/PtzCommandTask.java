// Stand-in for the lanvitia airimos PtzCommandTask: a task type only, nothing in the app calls ServiceManager.ptzCommand (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnPtzCommandListener;
import com.lanvitia.airimos.parameter.PtzCommandParam;

class PtzCommandTask extends BaseTask {

    PtzCommandTask(PtzCommandParam param, OnPtzCommandListener listener) {
    }
}
