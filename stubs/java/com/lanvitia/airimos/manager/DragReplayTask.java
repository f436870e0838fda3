// Stand-in for the lanvitia airimos DragReplayTask: a task type only, nothing in the app calls ServiceManager.dragReplay (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnDragReplayListener;

class DragReplayTask extends BaseTask {

    DragReplayTask(String streamToken, String time, OnDragReplayListener listener) {
    }
}
