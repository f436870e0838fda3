/*
 * Base activity that builds its presenter and view through subclass factory methods and attaches
 * the view to the presenter for the activity's lifetime.
 */
package com.evlerex.zhzz.main.base;

import android.os.Bundle;

import com.evlerex.zhzz.application.BaseActivity;

public abstract class BaseMvpActivity<V, P extends BasePresenter<V>>
        extends BaseActivity implements BaseView {

    protected P mPresenter;
    protected V mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created and attached before super.onCreate, so the presenter already holds its view
        // during BaseActivity's own onCreate work.
        mPresenter = createPresenter();
        mView = createView();
        mPresenter.attachView(mView);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy.
        mPresenter.detachView();
    }

    protected abstract P createPresenter();

    protected abstract V createView();
}
