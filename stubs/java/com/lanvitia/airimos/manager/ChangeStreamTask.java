// Stand-in for the lanvitia airimos ChangeStreamTask: changes the transcoding of a live stream (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStreamChangeListener;
import com.lanvitia.airimos.parameter.StreamParam;
import com.lanvitia.airimos.result.TaskResult;

class ChangeStreamTask extends BaseTask {

    private final String mStreamToken;
    private final StreamParam mParam;
    private final OnStreamChangeListener mListener;

    ChangeStreamTask(String streamToken, StreamParam param, OnStreamChangeListener listener) {
        this.mStreamToken = streamToken;
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.changeStream(InfoManager.getUserSession(), mStreamToken, mParam.getBitrate(),
                    mParam.getFramerate(), mParam.getResolution());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onStreamChangeResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
