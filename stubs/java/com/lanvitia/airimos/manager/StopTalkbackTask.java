// Stand-in for the lanvitia airimos StopTalkbackTask: closes a talkback (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStopTalkbackListener;
import com.lanvitia.airimos.obj.TalkbackInfo;
import com.lanvitia.airimos.result.TaskResult;

class StopTalkbackTask extends BaseTask {

    private final TalkbackInfo mTalkback;
    private final OnStopTalkbackListener mListener;

    StopTalkbackTask(TalkbackInfo talkback, OnStopTalkbackListener listener) {
        this.mTalkback = talkback;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.stopTalkback(InfoManager.getUserSession(), mTalkback.getTalkbackToken());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onStopTalkbackResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
