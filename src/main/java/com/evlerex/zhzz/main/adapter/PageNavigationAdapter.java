/*
 * Pager adapter for the bottom tabs; it asks the presenter for the fragment at each position.
 */
package com.evlerex.zhzz.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evlerex.zhzz.main.presenter.BaseMainPresenter;

/**
 * 底部 Tab 的 ViewPager适配器
 */
public class PageNavigationAdapter extends FragmentPagerAdapter {
    /**
     * The page count is fixed at construction from the tab count, so the presenter is asked only
     * for positions below it.
     */
    private int size;
    private BaseMainPresenter mPresenter;

    public PageNavigationAdapter(BaseMainPresenter presenter, FragmentManager fm, int size) {
        super(fm);
        this.size = size;
        this.mPresenter = presenter;
    }

    @Override
    public Fragment getItem(int position) {
        return mPresenter.newFragInstance(position);
    }

    @Override
    public int getCount() {
        return size;
    }
}
