/*
 * Saves one preset, made of a value and a description, for a camera on the server and reports the
 * outcome to an OnSetPresetListener. doInBackground makes a single blocking setPreset call over a
 * new Thrift binary connection on a pool thread and turns every outcome into a TaskResult holding
 * an error code and description, instead of throwing. onPostExecute then passes those two values
 * to the listener on the UI thread. The server, port and user session are read from InfoManager at
 * the moment the task runs.
 */
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnSetPresetListener;
import com.lanvitia.airimos.parameter.SetPresetParam;
import com.lanvitia.airimos.protocol.AirException;
import com.lanvitia.airimos.protocol.PresetInfo;
import com.lanvitia.airimos.protocol.imos;
import com.lanvitia.airimos.result.TaskResult;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class SetPresetTask extends BaseTask {

    private SetPresetParam mParam;
    private OnSetPresetListener mListener;

    public SetPresetTask(SetPresetParam param, OnSetPresetListener listener) {
        this.mParam = param;
        this.mListener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult taskResult = new TaskResult();

        // A missing parameter object gets the same 50001 param error as the catch-all below, and
        // no connection is opened.
        if (mParam == null) {
            taskResult.setError(50001L);
            taskResult.setErrorDesc(" Param Exception");
            return taskResult;
        }

        TTransport transport = null;
        try {
            // The third argument is the socket timeout in milliseconds, so a silent server fails
            // the call after 15 seconds with the 50000 network error.
            transport = new TSocket(InfoManager.getServer(), InfoManager.getServicePort(), 15000);
            TBinaryProtocol binaryProtocol = new TBinaryProtocol(transport);
            imos.Client client = new imos.Client(binaryProtocol);
            // The transport must be open before any client call, because the client only wraps the
            // protocol.
            transport.open();

            PresetInfo preset = new PresetInfo();
            preset.setPresetValue(mParam.getPresetValue());
            preset.setPresetDesc(mParam.getPresetDesc());

            client.setPreset(InfoManager.getUserSession(), mParam.getCameraCode(), preset);
        } catch (AirException e) {
            // a server error without a code is reported as 12100, as StartLiveTask does
            taskResult.setError(e.getErrorCode() == 0 ? 12100L : e.getErrorCode());
            taskResult.setErrorDesc(e.getErrorMessage());
            e.printStackTrace();
        } catch (TException e) {
            taskResult.setError(50000L);
            taskResult.setErrorDesc(" Network Exception");
            e.printStackTrace();
        } catch (Exception e) {
            taskResult.setError(50001L);
            taskResult.setErrorDesc(" Param Exception");
            e.printStackTrace();
        } finally {
            // Closing in finally releases the socket on success and on every failure; the null
            // check covers a TSocket constructor that throws.
            if (transport != null && transport.isOpen()) {
                transport.close();
            }
        }

        return taskResult;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        // Nothing is reported when the listener is null.
        if (result != null && mListener != null) {
            mListener.setPresetResult(result.getError(), result.getErrorDesc());
            super.onPostExecute(result);
        }
    }
}
