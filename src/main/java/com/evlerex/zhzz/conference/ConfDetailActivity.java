/*
 * Shows one conference's details in three swipeable tabs, fetched by the "conf_id" extra of the
 * launching intent. onCreate calls loadData after the base setup, and initView builds the pager,
 * whose adapter creates the detail, summary and participant fragments. The fetched bean is not
 * handed to the fragments directly. It is broadcast on the event bus as event 4001 from a task
 * posted on the pager, so the pages created by then can pick it up. A missing id or a failed query
 * only shows a toast and leaves the pages empty.
 */
package com.evlerex.zhzz.conference;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.ConfDetailBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.conference.fragment.ConfDetailFragment;
import com.evlerex.zhzz.conference.fragment.ConfParticipantFragment;
import com.evlerex.zhzz.conference.fragment.ConfSummaryFragment;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;

public class ConfDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ConfDetailActivity";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ConfInfoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    /**
     * TextUtils.isEmpty covers both an absent extra (null) and an empty string. Either one stops
     * here with a toast and sends no query, while the activity stays open.
     */
    private void loadData() {
        Intent intent = getIntent();
        String confId = intent.getStringExtra("conf_id");
        if (TextUtils.isEmpty(confId)) {
            Toast.makeText(this, getString(R.string.conf_empty_number), Toast.LENGTH_LONG).show();
            return;
        }

        // The access token comes from the shared login state in Globals and goes to the query
        // together with the conference id.
        String accessToken = Globals.getAccessToken().getAccess_token();
        // The success callback uses mViewPager, so the response relies on initView having set it.
        CHDZService.getInstance().queryConfDetail(accessToken, confId, new CHDZService.onQueryConfDetailCallback() {
            @Override
            public void onSuccess(final ConfDetailBean confInfo) {
                // 4001: conference detail loaded; posted once the pager has laid out its pages, which
                // subscribe when they are created
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBusUtils.post(new EventMessage<>(EventCode.EVENT_UI_CONF_DETAIL, confInfo));
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // On failure nothing is posted, so no page receives event 4001.
                Toast.makeText(ConfDetailActivity.this, getString(R.string.info_load_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mAdapter = new ConfInfoAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.vp_conf_info);
        mViewPager.setAdapter(mAdapter);
        // With three pages, a limit of 3 keeps all three fragments created and retained. They are
        // then not destroyed when the user swipes two pages away, and all of them exist to take
        // the single 4001 event.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout = findViewById(R.id.tl_conf_info);
        // The tabs are built from the adapter's getCount and getPageTitle, and fixed mode spreads
        // the three tabs over the full width.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conf_detail;
    }

    /**
     * A fixed three-page adapter in which the position chooses both the fragment and its tab
     * title, in the same order.
     */
    private class ConfInfoAdapter extends FragmentPagerAdapter {

        /**
         * The page count that the pager and tab layout read. Positions 0 to 2 match the cases in
         * getItem and getPageTitle.
         */
        private int mCount = 3;

        ConfInfoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Position 0 is the detail page, 1 the summary and 2 the participants.
            // FragmentPagerAdapter calls this only when it holds no fragment for that position
            // yet.
            switch (i) {
                case 0:
                    return new ConfDetailFragment();
                case 1:
                    return new ConfSummaryFragment();
                case 2:
                    return new ConfParticipantFragment();
                default:
                    break;
            }

            // Only reached for a position outside 0 to 2, which getCount never yields here.
            return new ConfDetailFragment();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 2 gets an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.conf_info_detail);
                    break;
                case 1:
                    title = getString(R.string.conf_info_topic);
                    break;
                case 2:
                    title = getString(R.string.conf_info_participant);
                    break;
                default:
                    break;
            }
            return title;
        }
    }
}
