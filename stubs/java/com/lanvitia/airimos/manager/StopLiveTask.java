// Stand-in for the lanvitia airimos StopLiveTask: stops the live stream of a token (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStopLiveListener;
import com.lanvitia.airimos.result.TaskResult;

class StopLiveTask extends BaseTask {

    private final String mStreamToken;
    private final OnStopLiveListener mListener;

    StopLiveTask(String streamToken, OnStopLiveListener listener) {
        this.mStreamToken = streamToken;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        return request(client -> {
            client.stopLive(InfoManager.getUserSession(), mStreamToken);
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onStopLiveResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
