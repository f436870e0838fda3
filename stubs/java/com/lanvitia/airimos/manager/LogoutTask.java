// Stand-in for the lanvitia airimos LogoutTask: ends the platform session kept in InfoManager.
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnLogoutListener;
import com.lanvitia.airimos.result.TaskResult;

class LogoutTask extends BaseTask {

    private final OnLogoutListener mListener;

    LogoutTask(OnLogoutListener listener) {
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        final String session = InfoManager.getUserSession();
        TaskResult result = request(client -> {
            client.logout(session);
            return null;
        });
        // The session is dropped locally whatever the platform answered.
        InfoManager.setUserSession(null);
        return result;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onLogoutResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
