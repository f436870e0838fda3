// Stand-in for the lanvitia airimos KeepaliveTask: keeps the session alive (one imos call).
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnKeepaliveListener;
import com.lanvitia.airimos.result.TaskResult;

class KeepaliveTask extends BaseTask {

    private final OnKeepaliveListener mListener;

    KeepaliveTask(OnKeepaliveListener listener) {
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... arg0) {
        return request(client -> {
            client.keepalive(InfoManager.getUserSession());
            return null;
        });
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mListener != null) {
            mListener.onKeepaliveResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
