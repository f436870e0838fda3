// Stand-in for the lanvitia airimos KeepaliveTask: a task type only, nothing in the app calls ServiceManager.keepalive (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnKeepaliveListener;

class KeepaliveTask extends BaseTask {

    KeepaliveTask(OnKeepaliveListener listener) {
    }
}
