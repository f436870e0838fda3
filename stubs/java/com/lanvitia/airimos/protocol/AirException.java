// Stand-in for the lanvitia airimos Thrift exception AirException (error code + message).
package com.lanvitia.airimos.protocol;

import org.apache.thrift.TException;

public class AirException extends TException implements ImosStruct {
    private long errorCode;
    private String errorMessage;

    public AirException() {
    }

    public AirException(long errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getMessage() {
        return errorCode + ": " + errorMessage;
    }

    @Override
    public Class<?>[] fieldTypes() {
        return new Class<?>[]{long.class, String.class};
    }

    @Override
    public Object[] fieldValues() {
        return new Object[]{errorCode, errorMessage};
    }

    @Override
    public void setFieldValues(Object[] values) {
        errorCode = (Long) values[0];
        errorMessage = (String) values[1];
    }
}
