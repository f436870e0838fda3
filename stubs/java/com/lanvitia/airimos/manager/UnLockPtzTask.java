// Stand-in for the lanvitia airimos UnLockPtzTask: a task type only, nothing in the app calls ServiceManager.unLockPtz (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnUnLockPtzListener;
import com.lanvitia.airimos.parameter.LockPtzParam;

class UnLockPtzTask extends BaseTask {

    UnLockPtzTask(LockPtzParam param, OnUnLockPtzListener listener) {
    }
}
