// Stand-in for the lanvitia airimos StopTalkbackTask: a task type only, nothing in the app calls ServiceManager.stopTalkback (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStopTalkbackListener;
import com.lanvitia.airimos.obj.TalkbackInfo;

class StopTalkbackTask extends BaseTask {

    StopTalkbackTask(TalkbackInfo talkback, OnStopTalkbackListener listener) {
    }
}
