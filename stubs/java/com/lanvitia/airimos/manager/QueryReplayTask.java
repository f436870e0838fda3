// Stand-in for the lanvitia airimos QueryReplayTask: lists the recorded files of a camera (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnQueryReplayListener;
import com.lanvitia.airimos.parameter.QueryReplayParam;
import com.lanvitia.airimos.protocol.VideoRecordInfo;
import com.lanvitia.airimos.result.TaskResult;

import java.util.List;

class QueryReplayTask extends BaseTask {

    private final QueryReplayParam mParam;
    private final OnQueryReplayListener mListener;

    QueryReplayTask(QueryReplayParam param, OnQueryReplayListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> client.queryReplay(InfoManager.getUserSession(), mParam.getCameraCode(),
                mParam.getBeginTime(), mParam.getEndTime()));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onQueryReplayResult(result.getError(), result.getErrorDesc(), (List<VideoRecordInfo>) result.getResultObj());
            super.onPostExecute(result);
        }
    }
}
