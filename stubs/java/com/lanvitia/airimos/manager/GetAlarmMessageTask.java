// Stand-in for the lanvitia airimos GetAlarmMessageTask: reads the latest alarm messages (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnGetAlarmListener;
import com.lanvitia.airimos.protocol.AlarmInfo;
import com.lanvitia.airimos.result.TaskResult;

import java.util.List;

class GetAlarmMessageTask extends BaseTask {

    private final int mLimit;
    private final OnGetAlarmListener mListener;

    GetAlarmMessageTask(int limit, OnGetAlarmListener listener) {
        this.mLimit = limit;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> client.getAlarmMessage(InfoManager.getUserSession(), mLimit));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onGetAlarmResult(result.getError(), result.getErrorDesc(), (List<AlarmInfo>) result.getResultObj());
            super.onPostExecute(result);
        }
    }
}
