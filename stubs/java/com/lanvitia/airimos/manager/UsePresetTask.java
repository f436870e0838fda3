// Stand-in for the lanvitia airimos UsePresetTask: turns a camera to a preset (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnUsePresetListener;
import com.lanvitia.airimos.parameter.UseAndDelPresetParam;
import com.lanvitia.airimos.result.TaskResult;

class UsePresetTask extends BaseTask {

    private final UseAndDelPresetParam mParam;
    private final OnUsePresetListener mListener;

    UsePresetTask(UseAndDelPresetParam param, OnUsePresetListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.usePreset(InfoManager.getUserSession(), mParam.getCameraCode(), mParam.getPresetValue());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onUsePresetResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
