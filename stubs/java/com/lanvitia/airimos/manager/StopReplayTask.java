// Stand-in for the lanvitia airimos StopReplayTask: stops the replay stream of a token (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStopReplayListener;
import com.lanvitia.airimos.result.TaskResult;

class StopReplayTask extends BaseTask {

    private final String mStreamToken;
    private final OnStopReplayListener mListener;

    StopReplayTask(String streamToken, OnStopReplayListener listener) {
        this.mStreamToken = streamToken;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.stopReplay(InfoManager.getUserSession(), mStreamToken);
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onStopReplayResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
