// Stand-in for the lanvitia airimos ChangeStreamTask: a task type only, nothing in the app calls ServiceManager.changeStream (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStreamChangeListener;
import com.lanvitia.airimos.parameter.StreamParam;

class ChangeStreamTask extends BaseTask {

    ChangeStreamTask(String streamToken, StreamParam param, OnStreamChangeListener listener) {
    }
}
