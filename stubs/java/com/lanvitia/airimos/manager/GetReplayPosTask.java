// Stand-in for the lanvitia airimos GetReplayPosTask: a task type only, nothing in the app calls ServiceManager.getReplayPos (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnGetReplayPosListener;

class GetReplayPosTask extends BaseTask {

    GetReplayPosTask(String streamToken, OnGetReplayPosListener listener) {
    }
}
