/*
 * Empty marker interface that BaseMvpActivity implements.
 */
package com.evlerex.zhzz.main.base;

public interface BaseView {
}
