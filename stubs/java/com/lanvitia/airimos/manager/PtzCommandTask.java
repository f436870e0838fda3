// Stand-in for the lanvitia airimos PtzCommandTask: sends a PTZ command to a camera (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnPtzCommandListener;
import com.lanvitia.airimos.parameter.PtzCommandParam;
import com.lanvitia.airimos.result.TaskResult;

class PtzCommandTask extends BaseTask {

    private final PtzCommandParam mParam;
    private final OnPtzCommandListener mListener;

    PtzCommandTask(PtzCommandParam param, OnPtzCommandListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.ptzCommand(InfoManager.getUserSession(), mParam.getCameraCode(), mParam.getCommand(),
                    mParam.getSpeed());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onPtzCommandResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
