/*
 * Starts transcoded playback of one recorded file and hands its stream token to an
 * OnStartReplayListener. The recording's file name, begin time and end time are copied from the
 * parameter's record info into the protocol's VideoRecordInfo. That object goes with the camera
 * code, bitrate, frame rate and resolution in one startReplayWithTranscode call over a new Thrift
 * binary connection. Every outcome becomes a TaskResult, which onPostExecute forwards on the UI
 * thread. stopReplay, dragReplay and getReplayPos later take the token.
 */
package com.lanvitia.airimos.manager;

import com.lanvitia.airimos.listener.OnStartReplayListener;
import com.lanvitia.airimos.parameter.StartReplayParam;
import com.lanvitia.airimos.protocol.AirException;
import com.lanvitia.airimos.protocol.VideoRecordInfo;
import com.lanvitia.airimos.protocol.imos;
import com.lanvitia.airimos.result.TaskResult;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

class StartReplayTask extends BaseTask {

    private StartReplayParam mParam;
    private OnStartReplayListener mResultListener = null;

    public StartReplayTask(StartReplayParam param, OnStartReplayListener listener) {
        this.mResultListener = listener;
        this.mParam = param;
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult result = new TaskResult();

        // Both the parameter and its record info must be present, because the record info is read
        // right after this check.
        if (mParam == null || mParam.getRecodeInfo() == null) {
            result.setError(50001L);
            result.setErrorDesc(" Param Exception");
            return result;
        }

        // This is built before the connection opens, so the three getRecodeInfo calls run only
        // once the null check above has passed.
        VideoRecordInfo recordInfo = new VideoRecordInfo(mParam.getRecodeInfo().getFileName(),mParam.getRecodeInfo().getBeginTime(),mParam.getRecodeInfo().getEndTime());
        TTransport transport = null;
        try {
            // The third argument is a 15000 millisecond socket timeout.
            transport = new TSocket(InfoManager.getServer(), InfoManager.getServicePort(), 15000);
            TBinaryProtocol binaryProtocol = new TBinaryProtocol(transport);
            imos.Client client = new imos.Client(binaryProtocol);
            transport.open();

            // On success the token string is stored as the result object; the failure paths leave
            // it unset.
            result.setResultObj(client.startReplayWithTranscode(InfoManager.getUserSession(),
                    mParam.getCameraCode(),
                    recordInfo,
                    mParam.getBitrate(),
                    mParam.getFramerate(),
                    mParam.getResolution()));
        } catch (AirException e) {
            // a server error without a code is reported as 12100, as StartLiveTask does
            result.setError(e.getErrorCode() == 0 ? 12100L : e.getErrorCode());
            result.setErrorDesc(e.getErrorMessage());
            e.printStackTrace();
        } catch (TException e) {
            // Only transport and protocol failures end here, since server errors were caught as
            // AirException above.
            result.setError(50000L);
            result.setErrorDesc(" Network Exception");
            e.printStackTrace();
        } catch (Exception e) {
            result.setError(50001L);
            result.setErrorDesc(" Param Exception");
            e.printStackTrace();
        } finally {
            // The socket is closed on every path once construction has succeeded.
            if (transport != null && transport.isOpen()) {
                transport.close();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        // The listener receives the error code, the description and the token cast to String;
        // without a listener the result is dropped.
        if (result != null && mResultListener != null) {
            mResultListener.onStartReplayResult(result.getError(), result.getErrorDesc(), (String) result.getResultObj());
            super.onPostExecute(result);
        }
    }

}
