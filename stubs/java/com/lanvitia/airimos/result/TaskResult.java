// Stand-in for the lanvitia airimos TaskResult: error code (0 = OK), description and result object of one task.
package com.lanvitia.airimos.result;

public class TaskResult {
    private long error;
    private String errorDesc;
    private Object resultObj;

    public long getError() {
        return error;
    }

    public void setError(long error) {
        this.error = error;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public Object getResultObj() {
        return resultObj;
    }

    public void setResultObj(Object resultObj) {
        this.resultObj = resultObj;
    }
}
