/*
 * Hosts the two event tabs, to-deal at index 0 and already-dealt at index 1, in a ViewPager linked
 * to a TabLayout. EventMainAdapter supplies the fragments and initial titles showing a count of
 * "0". Each fragment later calls updateTabTitle with its server total to rewrite its own tab.
 */
package com.evlerex.zhzz.event;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;

import java.util.Objects;

public class EventMainActivity extends BaseActivity implements View.OnClickListener {


    private EventMainAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mAdapter = new EventMainAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.vp_event_main);
        mViewPager.setAdapter(mAdapter);
        mTabLayout = findViewById(R.id.tl_event_main);
        // setupWithViewPager creates the tabs from the adapter's page titles, so updateTabTitle
        // can only find tabs after this runs.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Position 0 uses the to-deal string and any other position the already-dealt one, each
     * formatted with total. A position with no tab makes requireNonNull throw
     * NullPointerException.
     */
    public void updateTabTitle(int position, String total) {
        if (position == 0) {
            Objects.requireNonNull(mTabLayout.getTabAt(position)).setText(getString(R.string.event_will_deal, total));
        } else {
            Objects.requireNonNull(mTabLayout.getTabAt(position)).setText(getString(R.string.event_already_deal, total));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    public class EventMainAdapter extends FragmentPagerAdapter {

        /**
         * Two pages, matching the two branches of getItem and getPageTitle.
         */
        private int mCount = 2;

        EventMainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the
            // position, so each call creates a new instance.
            if (position == 0) {
                return new EventToDealFragment();
            } else {
                return new EventHasDealtFragment();
            }
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Both tabs start with a count of "0" until the fragments' first loads replace it. A
            // position outside 0 and 1 would get an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.event_will_deal, "0");
                    break;
                case 1:
                    title = getString(R.string.event_already_deal, "0");
                    break;
            }
            return title;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_main;
    }
}
