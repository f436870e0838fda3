// Stand-in for the lanvitia airimos GetAlarmMessageTask: a task type only, nothing in the app calls ServiceManager.getAlarmMessage (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnGetAlarmListener;

class GetAlarmMessageTask extends BaseTask {

    GetAlarmMessageTask(int limit, OnGetAlarmListener listener) {
    }
}
