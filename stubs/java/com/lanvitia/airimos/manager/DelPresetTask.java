// Stand-in for the lanvitia airimos DelPresetTask: deletes a preset of a camera (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnDelPresetListener;
import com.lanvitia.airimos.parameter.UseAndDelPresetParam;
import com.lanvitia.airimos.result.TaskResult;

class DelPresetTask extends BaseTask {

    private final UseAndDelPresetParam mParam;
    private final OnDelPresetListener mListener;

    DelPresetTask(UseAndDelPresetParam param, OnDelPresetListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.delPreset(InfoManager.getUserSession(), mParam.getCameraCode(), mParam.getPresetValue());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onDelPresetResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
