/*
 * Asks the server to start a transcoded live stream for one camera and hands the returned stream
 * token to an OnStartLiveListener. doInBackground opens a new Thrift binary connection with
 * InfoManager's server, port and session, and makes one startLiveWithTranscode call. That call
 * takes the camera code, the second-stream flag, bitrate, frame rate and resolution. Every outcome
 * goes into a TaskResult, and onPostExecute forwards its error code, description and token.
 * ServiceManager.stopLive and changeStream later take this token.
 */
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStartLiveListener;
import com.lanvitia.airimos.parameter.StartLiveParam;
import com.lanvitia.airimos.protocol.AirException;
import com.lanvitia.airimos.protocol.imos;
import com.lanvitia.airimos.result.TaskResult;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

class StartLiveTask extends BaseTask {

    private StartLiveParam mParam;
    private OnStartLiveListener mResultListener = null;

    public StartLiveTask(StartLiveParam param, OnStartLiveListener listener) {
        this.mResultListener = listener;
        this.mParam = param;
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult result = new TaskResult();

        // The parameter is checked before connecting, so a null parameter gives the 50001 param
        // error with no network traffic.
        if (mParam == null) {
            result.setError(50001L);
            result.setErrorDesc(" Param Exception");
            return result;
        }

        TTransport transport = null;
        try {
            // 15000 is the socket timeout in milliseconds.
            transport = new TSocket(InfoManager.getServer(), InfoManager.getServicePort(), 15000);
            TBinaryProtocol binaryProtocol = new TBinaryProtocol(transport);
            imos.Client client = new imos.Client(binaryProtocol);
            transport.open();

            // Only a successful call stores a result object: the stream token, which onPostExecute
            // casts back to String.
            result.setResultObj(client.startLiveWithTranscode(InfoManager.getUserSession(),
                    mParam.getCameraCode(),
                    mParam.getUseSecondStream(),
                    mParam.getBitrate(),
                    mParam.getFramerate(),
                    mParam.getResolution()));
        } catch (AirException e) {
            // a server error without a code is reported as 12100
            if(e.getErrorCode() == 0){
                result.setError(12100L);
            }else {
                result.setError(e.getErrorCode());
            }
            result.setErrorDesc(e.getErrorMessage());
            e.printStackTrace();
        } catch (TException e) {
            // AirException is caught first, so only transport and protocol failures reach this
            // branch and are reported as 50000.
            result.setError(50000L);
            result.setErrorDesc(" Network Exception");
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception is reported with the same 50001 code as a null parameter.
            result.setError(50001L);
            result.setErrorDesc(" Param Exception");
            e.printStackTrace();
        } finally {
            // The socket is closed whether the call succeeded or failed.
            if (transport != null && transport.isOpen()) {
                transport.close();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (result != null && mResultListener != null) {
            mResultListener.onStartLiveResult(result.getError(), result.getErrorDesc(), (String) result.getResultObj());
            super.onPostExecute(result);
        }
    }

}
