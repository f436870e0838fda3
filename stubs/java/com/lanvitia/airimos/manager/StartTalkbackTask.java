// Stand-in for the lanvitia airimos StartTalkbackTask: opens a talkback with a camera (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStartTalkbackListener;
import com.lanvitia.airimos.obj.TalkbackInfo;
import com.lanvitia.airimos.result.TaskResult;

class StartTalkbackTask extends BaseTask {

    private final String mCameraCode;
    private final OnStartTalkbackListener mListener;

    StartTalkbackTask(String cameraCode, OnStartTalkbackListener listener) {
        this.mCameraCode = cameraCode;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> new TalkbackInfo(mCameraCode, client.startTalkback(InfoManager.getUserSession(), mCameraCode)));
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onStartTalkbackResult(result.getError(), result.getErrorDesc(), (TalkbackInfo) result.getResultObj());
            super.onPostExecute(result);
        }
    }
}
