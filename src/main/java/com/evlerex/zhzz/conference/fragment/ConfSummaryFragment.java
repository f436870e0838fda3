/*
 * Shows conference themes as rows in a vertical list, with an empty-state layout until the first
 * one arrives. onCreateView builds the views and ConfSummaryAdapter. The fragment subscribes in
 * onActivityCreated and unsubscribes in onDestroy, and each delivered EventMessage carrying a
 * ConfDetailBean may add a row.
 */
package com.evlerex.zhzz.conference.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlerex.rxjava.bean.ConfDetailBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.conference.adapter.ConfSummaryAdapter;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfSummaryFragment extends Fragment {

    private static final String TAG = "ConfSummaryFragment";

    private ConfSummaryAdapter mAdapter;
    private LinearLayout mLlEmptyLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conf_summary, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Empty-state placeholder. updateUI hides it once a theme is added, and nothing here shows
        // it again.
        mLlEmptyLayout = view.findViewById(R.id.ll_empty_layout);
        RecyclerView recyclerView = view.findViewById(R.id.rv_conf_summary);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        mAdapter = new ConfSummaryAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusUtils.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(EventMessage<ConfDetailBean> eventMessage) {
        // Only the bean's theme is used here.
        String summary = eventMessage.getData().getConfTheme();
        if (!TextUtils.isEmpty(summary)) {
            // Appends rather than replaces: each message with a non-empty theme adds a row, so two
            // posts with the same theme give two identical rows. Null or empty themes change
            // nothing.
            mAdapter.getList().add(summary);
            mAdapter.notifyDataSetChanged();
            mLlEmptyLayout.setVisibility(View.GONE);
        }
    }
}
