// Stand-in for the lanvitia airimos GetReplayPosTask: reads the position of a replay stream (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnGetReplayPosListener;
import com.lanvitia.airimos.result.TaskResult;

class GetReplayPosTask extends BaseTask {

    private final String mStreamToken;
    private final OnGetReplayPosListener mListener;

    GetReplayPosTask(String streamToken, OnGetReplayPosListener listener) {
        this.mStreamToken = streamToken;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> client.getReplayPos(InfoManager.getUserSession(), mStreamToken));
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onGetReplayPosResult(result.getError(), result.getErrorDesc(), (String) result.getResultObj());
            super.onPostExecute(result);
        }
    }
}
