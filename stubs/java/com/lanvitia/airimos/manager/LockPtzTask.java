// Stand-in for the lanvitia airimos LockPtzTask: locks the PTZ of a camera for this session (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnLockPtzListener;
import com.lanvitia.airimos.parameter.LockPtzParam;
import com.lanvitia.airimos.result.TaskResult;

class LockPtzTask extends BaseTask {

    private final LockPtzParam mParam;
    private final OnLockPtzListener mListener;

    LockPtzTask(LockPtzParam param, OnLockPtzListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.lockPtz(InfoManager.getUserSession(), mParam.getCameraCode(), mParam.getLockSeconds());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onLockPtzResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
