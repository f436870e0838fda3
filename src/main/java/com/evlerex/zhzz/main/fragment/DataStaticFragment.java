/*
 * Shows statistics for one area: five population counts, event totals and a closing rate, all
 * filled from StaticData delivered over EventBus. On the first view creation the presenter given
 * to newInstance is asked for a default area's data, and the reply reaches onRecvMsg. onRecvMsg
 * stores the data and area name in fields, so a later view creation redraws from those fields
 * without a new request. The fragment registers with EventBus in onCreateView and unregisters in
 * onDestroyView, so messages reach it only while its view exists. A text link opens the area
 * statistics web page.
 */
package com.evlerex.zhzz.main.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerex.rxjava.bean.StaticData;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.presenter.LeaderPresenter;
import com.evlerex.zhzz.utils.DataMap;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataStaticFragment extends Fragment {
    private static final String TAG = "DataStaticFragment";
    private static final String EXTRA_IDENTIFY = "identify";
    private TextView mTvAreaName;
    private TextView mTvHouseHoldNum;
    private TextView mTvFloatingNum;
    private TextView mTvLeftBehindNum;
    private TextView mTvOverseaNum;
    private TextView mTvRealNum;
    private TextView mTvTitleEventNum;
    private TextView mTvEventNum;
    private TextView mTvHandlingNum;
    private TextView mTvEndNum;
    private TextView mTvCloseRate;
    private String mAreaName;
    /**
     * Set only through setPresenter, which newInstance alone calls; the presenter is not stored in
     * the arguments.
     */
    private LeaderPresenter mPresenter;
    /**
     * Last data received from onRecvMsg, or null before the first message. Together with mAreaName
     * it lets onCreateView redraw a recreated view.
     */
    private StaticData mStaticData;

    public static DataStaticFragment newInstance(int identify, LeaderPresenter presenter) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_IDENTIFY, identify);
        DataStaticFragment fragment = new DataStaticFragment();
        fragment.setArguments(args);
        fragment.setPresenter(presenter);
        return fragment;
    }

    private void setPresenter(LeaderPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data_static, container, false);
        mTvAreaName = rootView.findViewById(R.id.tv_area_name);
        mTvHouseHoldNum = rootView.findViewById(R.id.tv_house_hold_num);
        mTvFloatingNum = rootView.findViewById(R.id.tv_floating_num);
        mTvLeftBehindNum = rootView.findViewById(R.id.tv_left_behind_num);
        mTvOverseaNum = rootView.findViewById(R.id.tv_oversea_num);
        mTvRealNum = rootView.findViewById(R.id.tv_real_num);
        mTvTitleEventNum = rootView.findViewById(R.id.tv_title_total_event_num);
        mTvEventNum = rootView.findViewById(R.id.tv_total_event_num);
        mTvHandlingNum = rootView.findViewById(R.id.tv_handling_num);
        mTvEndNum = rootView.findViewById(R.id.tv_end_num);
        mTvCloseRate = rootView.findViewById(R.id.tv_closing_rate);
        // The area-detail link opens the leader statistics page in H5Activity, titled with the
        // area-info string.
        rootView.findViewById(R.id.tv_area_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), H5Activity.class);
                intent.putExtra("extra_web_url", H5Urls.EVENT_LEADER_STATISTICS_URL);
                intent.putExtra("extra_title_bar", getString(R.string.nav_area_info));
                startActivity(intent);
            }
        });
        // Registration comes before requestDataStatic below, so a reply posted during or after
        // that call finds this subscriber.
        EventBusUtils.register(this);
        // On first creation no area is known yet. The default area is requested (by the presenter
        // newInstance gave; one the system recreated has none) and the method returns early, so the
        // number fields stay empty until onRecvMsg fills them.
        if (TextUtils.isEmpty(mAreaName)) {
            mAreaName = "自贡市";
            if (mPresenter != null) {
                mPresenter.requestDataStatic(mAreaName, DataMap.getAreaCode("自贡市"));
            }
            mTvAreaName.setText(mAreaName);
            return rootView;
        } else if (!TextUtils.isEmpty(mAreaName)) {
            mTvAreaName.setText(mAreaName);
        }
        // Null when the default request has not been answered yet; in that case the number fields
        // stay empty until onRecvMsg runs.
        if (mStaticData != null) {
            updatePersonList(mStaticData.getPersonList());
            updateEventList(mStaticData.getStateNums());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in onCreateView, so each view lifetime has exactly one
        // registration.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the main thread, so the views can be set directly. EventBus matches on the erased
     * EventMessage type, so messages of other data types arrive here as well, such as the String
     * user-name updates GridInfoFragment listens for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvMsg(EventMessage<StaticData> eventMessage) {
        Log.i(TAG, "onRecvMsg");
        if (eventMessage.getCode() != EventCode.EVENT_REQUEST_STATIC_DATA) {// other codes carry other data
            return;
        }
        StaticData data = eventMessage.getData();
        // Cached before the views are updated, so a later view creation can show the same area and
        // numbers.
        mStaticData = data;
        mAreaName = data.getAreaName();
        mTvAreaName.setText(mAreaName);
        updatePersonList(data.getPersonList());
        updateEventList(data.getStateNums());
    }

    /**
     * Writes the five population counts as plain decimal numbers.
     */
    private void updatePersonList(StaticData.PersonListBean personList) {
        mTvHouseHoldNum.setText(String.valueOf(personList.getHouseholdNum()));
        mTvFloatingNum.setText(String.valueOf(personList.getFloatingNum()));
        mTvLeftBehindNum.setText(String.valueOf(personList.getLeftbehindNum()));
        mTvOverseaNum.setText(String.valueOf(personList.getOverseasNum()));
        mTvRealNum.setText(String.valueOf(personList.getRealNum()));
    }

    /**
     * The total is finished plus handling plus waiting. It is shown twice, and the closing rate is
     * finished divided by the total. For example, 3 finished, 4 handling and 1 waiting give a
     * total of 8 and a rate of 0.375, shown as "37.5%". The zero branch avoids dividing by zero
     * when there are no events.
     */
    private void updateEventList(StaticData.StateNumsBean stateNums) {
        int totalEvent = stateNums.getEndNum()
                + stateNums.getHandlingNum()
                + stateNums.getWaitHandleNum();
        mTvTitleEventNum.setText(String.valueOf(totalEvent));
        mTvEventNum.setText(String.valueOf(totalEvent));
        mTvHandlingNum.setText(String.valueOf(stateNums.getHandlingNum()));
        mTvEndNum.setText(String.valueOf(stateNums.getEndNum()));
        if (totalEvent == 0) {
            mTvCloseRate.setText("0%");
        } else {
            float closingRate = (float) stateNums.getEndNum() / totalEvent;
            //构造方法的字符格式这里如果小数不足1位,会以0补足.
            DecimalFormat decimalFormat = new DecimalFormat("0.0%");
            //format 返回的是字符串
            String closingRateText = decimalFormat.format(closingRate);
            mTvCloseRate.setText(closingRateText);
        }
    }
}
