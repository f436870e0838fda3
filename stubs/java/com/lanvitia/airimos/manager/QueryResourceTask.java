// Stand-in for the lanvitia airimos QueryResourceTask: lists the camera codes matching a keyword (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnQueryResourceListener;
import com.lanvitia.airimos.parameter.QueryResourceParam;
import com.lanvitia.airimos.result.TaskResult;

import java.util.List;

class QueryResourceTask extends BaseTask {

    private final QueryResourceParam mParam;
    private final OnQueryResourceListener mListener;

    QueryResourceTask(QueryResourceParam param, OnQueryResourceListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> client.queryResource(InfoManager.getUserSession(), mParam.getKeyword()));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onQueryResourceResult(result.getError(), result.getErrorDesc(), (List<String>) result.getResultObj());
            super.onPostExecute(result);
        }
    }
}
