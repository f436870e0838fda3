// Stand-in for the lanvitia airimos UnLockPtzTask: releases the PTZ lock of a camera (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnUnLockPtzListener;
import com.lanvitia.airimos.parameter.LockPtzParam;
import com.lanvitia.airimos.result.TaskResult;

class UnLockPtzTask extends BaseTask {

    private final LockPtzParam mParam;
    private final OnUnLockPtzListener mListener;

    UnLockPtzTask(LockPtzParam param, OnUnLockPtzListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.unLockPtz(InfoManager.getUserSession(), mParam.getCameraCode());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onUnLockPtzResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
