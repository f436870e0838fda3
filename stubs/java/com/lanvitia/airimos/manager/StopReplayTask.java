// Stand-in for the lanvitia airimos StopReplayTask: a task type only, nothing in the app calls ServiceManager.stopReplay (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStopReplayListener;

class StopReplayTask extends BaseTask {

    StopReplayTask(String streamToken, OnStopReplayListener listener) {
    }
}
