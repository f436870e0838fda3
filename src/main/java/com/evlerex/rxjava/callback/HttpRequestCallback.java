package com.evlerex.rxjava.callback;

/**
 * Result of a request: the parsed answer, or the failure.
 */
public interface HttpRequestCallback<T> {
    void onSuccess(T data);

    void onError(Throwable e);
}
