// Stand-in for the lanvitia airimos StartTalkbackTask: a task type only, nothing in the app calls ServiceManager.startTalkback (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStartTalkbackListener;

class StartTalkbackTask extends BaseTask {

    StartTalkbackTask(String cameraCode, OnStartTalkbackListener listener) {
    }
}
