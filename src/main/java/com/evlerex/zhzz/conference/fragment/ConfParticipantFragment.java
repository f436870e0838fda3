/*
 * Lists a conference's participants in a three-column grid backed by ConfParticipantAdapter.
 * onCreateView builds the RecyclerView and adapter, and onActivityCreated subscribes the fragment
 * to the event bus. Each EventMessage carrying a ConfDetailBean then passes its member list to the
 * adapter, and onDestroy unsubscribes.
 */
package com.evlerex.zhzz.conference.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerex.rxjava.bean.ConfDetailBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.conference.adapter.ConfParticipantAdapter;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventMessage;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfParticipantFragment extends Fragment {
    private static final String TAG = "ConfParticipantFragment";

    private ConfParticipantAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conf_participant, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_conf_participant);
        // Three participant cells per row; seven members, for example, fill two full rows and one
        // cell of a third.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        mAdapter = new ConfParticipantAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mAdapter exists before any updateUI call can reach it.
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
        ConfDetailBean bean = eventMessage.getData();
        List<ConfDetailBean.MembersBean> membersBeans = bean.getMembers();
        // A null or empty member list is ignored, so the grid keeps the members from the last
        // non-empty message instead of clearing.
        if (membersBeans != null && membersBeans.size() > 0) {
            mAdapter.setList(membersBeans);
            // notifyDataSetChanged redraws every cell after the new list is handed over.
            mAdapter.notifyDataSetChanged();
        }

    }
}
