// Stand-in for the lanvitia airimos QueryResourceTask: a task type only, nothing in the app calls ServiceManager.queryResource (see BaseTask).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnQueryResourceListener;
import com.lanvitia.airimos.parameter.QueryResourceParam;

class QueryResourceTask extends BaseTask {

    QueryResourceTask(QueryResourceParam param, OnQueryResourceListener listener) {
    }
}
