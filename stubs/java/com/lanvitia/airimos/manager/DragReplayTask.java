// Stand-in for the lanvitia airimos DragReplayTask: moves a replay stream to a time (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnDragReplayListener;
import com.lanvitia.airimos.result.TaskResult;

class DragReplayTask extends BaseTask {

    private final String mStreamToken;
    private final String mTime;
    private final OnDragReplayListener mListener;

    DragReplayTask(String streamToken, String time, OnDragReplayListener listener) {
        this.mStreamToken = streamToken;
        this.mTime = time;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.dragReplay(InfoManager.getUserSession(), mStreamToken, mTime);
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onDragReplayResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
