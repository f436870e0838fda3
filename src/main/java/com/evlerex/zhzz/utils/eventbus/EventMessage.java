package com.evlerex.zhzz.utils.eventbus;

/**
 * One EventBus message: a code from EventCode and its payload. EventBus matches the erased class,
 * so every subscriber of EventMessage receives every post and must check the code first.
 */
public class EventMessage<T> {
    private int code;
    private T data;

    public EventMessage(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
