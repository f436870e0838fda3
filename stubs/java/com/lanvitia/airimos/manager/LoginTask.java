// Stand-in for the lanvitia airimos LoginTask: logs in to the platform and keeps its address and session in InfoManager.
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnLoginListener;
import com.lanvitia.airimos.parameter.LoginParam;
import com.lanvitia.airimos.result.TaskResult;

class LoginTask extends BaseTask {

    private final LoginParam mParam;
    private final OnLoginListener mListener;

    LoginTask(LoginParam param, OnLoginListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        if (mParam == null) {
            TaskResult result = new TaskResult();
            result.setError(50001L);
            result.setErrorDesc(" Param Exception");
            return result;
        }
        // Every later task connects to this address with this session.
        InfoManager.setServer(mParam.getServer());
        InfoManager.setServicePort(mParam.getPort());
        InfoManager.setUserSession(null);
        TaskResult result = request(client -> client.login(mParam.getUserName(), mParam.getPassword()));
        if (result.getError() == 0) {
            InfoManager.setUserSession((String) result.getResultObj());
        }
        return result;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onLoginResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
