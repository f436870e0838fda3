package com.evlerex.zhzz.main.base;

/**
 * Holds the view a presenter talks to between attachView and detachView.
 */
public abstract class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public V getView() {
        return mView;
    }
}
