// Stand-in for the lanvitia airimos LockPtzTask: a task type only, nothing in the app calls ServiceManager.lockPtz (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnLockPtzListener;
import com.lanvitia.airimos.parameter.LockPtzParam;

class LockPtzTask extends BaseTask {

    LockPtzTask(LockPtzParam param, OnLockPtzListener listener) {
    }
}
