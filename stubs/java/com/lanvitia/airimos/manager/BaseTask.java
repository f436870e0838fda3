// Stand-in for the lanvitia airimos BaseTask: an AsyncTask making one imos call over its own Thrift socket.
package com.lanvitia.airimos.manager;

import android.os.AsyncTask;

import com.lanvitia.airimos.protocol.AirException;
import com.lanvitia.airimos.protocol.imos;
import com.lanvitia.airimos.result.TaskResult;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public abstract class BaseTask extends AsyncTask<Void, Integer, TaskResult> {

    /** The platform calls nothing in the app makes are not offered here: their tasks end with this error. */
    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult result = new TaskResult();
        result.setError(50001L);
        result.setErrorDesc(" Not supported by this stand-in");
        return result;
    }

    /** One call on an open client; its return value becomes the result object. */
    protected interface Call {
        Object run(imos.Client client) throws TException;
    }

    /**
     * Opens a socket to the platform InfoManager names, makes the call and closes the socket,
     * mapping errors as StartLiveTask does: server code (12100 when 0), 50000 network, 50001 param.
     */
    protected TaskResult request(Call call) {
        TaskResult result = new TaskResult();
        TTransport transport = null;
        try {
            transport = new TSocket(InfoManager.getServer(), InfoManager.getServicePort(), 15000);
            imos.Client client = new imos.Client(new TBinaryProtocol(transport));
            transport.open();
            result.setResultObj(call.run(client));
        } catch (AirException e) {
            result.setError(e.getErrorCode() == 0 ? 12100L : e.getErrorCode());
            result.setErrorDesc(e.getErrorMessage());
        } catch (TException e) {
            result.setError(50000L);
            result.setErrorDesc(" Network Exception");
        } catch (Exception e) {
            result.setError(50001L);
            result.setErrorDesc(" Param Exception");
        } finally {
            if (transport != null && transport.isOpen()) {
                transport.close();
            }
        }
        return result;
    }
}
