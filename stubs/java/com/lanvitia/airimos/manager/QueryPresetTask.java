// Stand-in for the lanvitia airimos QueryPresetTask: lists the presets of a camera (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnQueryPresetListener;
import com.lanvitia.airimos.parameter.QueryPresetParam;
import com.lanvitia.airimos.protocol.PresetInfo;
import com.lanvitia.airimos.result.TaskResult;

import java.util.List;

class QueryPresetTask extends BaseTask {

    private final QueryPresetParam mParam;
    private final OnQueryPresetListener mListener;

    QueryPresetTask(QueryPresetParam param, OnQueryPresetListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> client.queryPreset(InfoManager.getUserSession(), mParam.getCameraCode()));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onQueryPresetResult(result.getError(), result.getErrorDesc(), (List<PresetInfo>) result.getResultObj());
            super.onPostExecute(result);
        }
    }
}
