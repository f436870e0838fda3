package com.evlerex.zhzz.login.bean;

/**
 * Error body of a refused request: {"message": "..."}.
 */
public class ErrInfo {
    private String message;

    public String getMessage() {
        return message;
    }
}
