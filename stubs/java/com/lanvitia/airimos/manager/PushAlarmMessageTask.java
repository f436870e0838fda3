// Stand-in for the lanvitia airimos PushAlarmMessageTask: pushes an alarm message of a camera (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnPushAlarmListener;
import com.lanvitia.airimos.parameter.PushAlarmParam;
import com.lanvitia.airimos.result.TaskResult;

class PushAlarmMessageTask extends BaseTask {

    private final PushAlarmParam mParam;
    private final OnPushAlarmListener mListener;

    PushAlarmMessageTask(PushAlarmParam param, OnPushAlarmListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        return request(client -> {
            client.pushAlarm(InfoManager.getUserSession(), mParam.getCameraCode(), mParam.getAlarmType(),
                    mParam.getAlarmDesc());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onPushAlarmResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
