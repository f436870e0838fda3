// Stand-in for the lanvitia airimos QueryReplayTask: a task type only, nothing in the app calls ServiceManager.queryReplay (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnQueryReplayListener;
import com.lanvitia.airimos.parameter.QueryReplayParam;

class QueryReplayTask extends BaseTask {

    QueryReplayTask(QueryReplayParam param, OnQueryReplayListener listener) {
    }
}
