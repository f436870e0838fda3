/*
 * Shows a conference's title, type, creation time and participant count in four text views, filled
 * from an EventMessage carrying a ConfDetailBean. onCreateView binds the views. The fragment then
 * subscribes in onActivityCreated, which runs after onCreateView, and unsubscribes in onDestroy.
 * updateUI writes the bean's fields each time such a message is delivered.
 */
package com.evlerex.zhzz.conference.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerex.rxjava.bean.ConfDetailBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfDetailFragment extends Fragment {
    private static final String TAG = "ConfDetailFragment";

    private TextView mTvConfTitle;
    private TextView mTvConfType;
    private TextView mTvConfTime;
    private TextView mTvParticipantCount;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conf_detail, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTvConfTitle = view.findViewById(R.id.tv_conf_title);
        mTvConfType = view.findViewById(R.id.tv_conf_type);
        mTvConfTime = view.findViewById(R.id.tv_conf_time);
        mTvParticipantCount = view.findViewById(R.id.tv_participant_count);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here means the four text views are already bound by the time updateUI can be
        // called.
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
        // Pairs with the register call in onActivityCreated, so the subscription spans the whole
        // life of this fragment instance.
        EventBusUtils.unregister(this);
    }

    /**
     * Delivered on the main thread, as the text views require. Java erases the type argument, so
     * the bus matches this method on EventMessage alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(EventMessage<ConfDetailBean> eventMessage) {
        ConfDetailBean bean = eventMessage.getData();
        mTvConfTitle.setText(bean.getConfName());
        mTvConfType.setText(bean.getConfTypeDesc());
        mTvConfTime.setText(bean.getCreateTime());
        // With a null member list the count view keeps whatever it showed before. Otherwise it
        // shows the list size; for example, five members give "5".
        if (bean.getMembers() != null) {
            mTvParticipantCount.setText(String.valueOf(bean.getMembers().size()));
        }

    }
}
