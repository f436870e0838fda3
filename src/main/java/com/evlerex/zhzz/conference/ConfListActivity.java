/*
 * Shows the logged-in member's conferences in a pull-to-refresh list and dials into them.
 * queryConfInfo fills the list when the views are built, on a pull, and after a conference is
 * created through CreateConfActivity. Joins start from a list tap, from the launching intent's
 * invitation, or from event 4002 on the event bus. All three go through joinConf, which records
 * the id in the static mConfId and then dials.
 */
package com.evlerex.zhzz.conference;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.ConfListBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.conference.adapter.ConfListAdapter;
import com.evlerex.zhzz.conference.bean.ConfInviteParam;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.utils.eventbus.EventBusUtils;
import com.evlerex.zhzz.utils.eventbus.EventCode;
import com.evlerex.zhzz.utils.eventbus.EventMessage;
import com.huawei.opensdk.callmgr.CallMgr;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the member's conferences and joins one by dialing its access code. It also joins as soon
 * as event 4002 or the launching intent's pushed data carries an invitation.
 */
public class ConfListActivity extends BaseActivity {

    private static final String TAG = "ConfListActivity";

    /**
     * Intent extra key under which a launcher puts a serialized ConfInviteParam.
     */
    public static final String EXTRA_PUSHED_DATA = "extra_pushed_data";
    /**
     * Request code for CreateConfActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_CREATE_CONF = 0x100;

    private TextView mTvSubTitle;

    private ConfListAdapter mAdapter;
    private RefreshLayout mRefreshLayout;

    private LinearLayout mEmptyLayout;

    /**
     * The latest invitation, from the launching intent or from event 4002. A newer one replaces
     * the older.
     */
    private ConfInviteParam mInviteParam;

    /** The conference last joined from here; ESdkBLL hands it on to ConferenceActivity as "conf_id". */
    public static String mConfId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered only in onDestroy, so 4002 is handled even while the
        // screen is paused or stopped.
        EventBusUtils.register(this);

        // Null when the launching intent carries no pushed data; pushed data is joined as 4002 is.
        mInviteParam = (ConfInviteParam) getIntent().getSerializableExtra(EXTRA_PUSHED_DATA);
        // A non-null savedInstanceState means the activity is being recreated, for example after
        // rotation. The invitation was already dialed the first time, so it is not dialed again.
        if (savedInstanceState == null && mInviteParam != null) {
            joinConf(mInviteParam.getConferenceId(), mInviteParam.getAccessCode());
        }
    }

    /**
     * mConfId is overwritten before the access code is checked. A join that stops on an empty code
     * therefore still leaves the new id there.
     */
    private void joinConf(String confId, String conferenceNumber) {
        mConfId = confId;
        if (TextUtils.isEmpty(conferenceNumber)) {
            Toast.makeText(this, getString(R.string.conf_empty_number), Toast.LENGTH_LONG).show();
            return;
        }
        Log.e(TAG, "access code: " + conferenceNumber);
        // The dialog is dismissed in onPause, by the next list query callback, or when startCall
        // fails.
        showDialog(getString(R.string.conf_join_ongoing));
        // A return value of 0 is treated as failure. Any other value leaves the dialog up until
        // onPause or the next list result.
        if (CallMgr.getInstance().startCall(conferenceNumber, true) == 0) {
            cancelDialog();
            Toast.makeText(this, getString(R.string.conf_call_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelDialog();
    }

    /**
     * EventBus matches subscribers by the raw EventMessage class, so every EventMessage posted
     * while registered arrives here whatever its data type. Only code 4002 has its data read as a
     * ConfInviteParam.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(EventMessage<ConfInviteParam> msg) {
        // 4002: pending conference invitation
        if (msg.getCode() == EventCode.EVENT_JOIN_CONF) {
            mInviteParam = msg.getData();
            // This is the same id that joinConf stores again.
            mConfId = mInviteParam.getConferenceId();
            joinConf(mInviteParam.getConferenceId(), mInviteParam.getAccessCode());
        }
    }

    @Override
    protected void initView() {
        mTvSubTitle = findViewById(R.id.tv_sub_title);
        // Only the leader role sees the create-conference entry. The click listener is set for
        // every role, but a view that is not visible takes no clicks.
        if (Globals.getRole() == Globals.Role.LEADER) {
            mTvSubTitle.setVisibility(View.VISIBLE);
        }

        mTvSubTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ConfListActivity.this, CreateConfActivity.class), REQUEST_CREATE_CONF);
            }
        });

        mEmptyLayout = findViewById(R.id.ll_empty_layout);

        RecyclerView recyclerView = findViewById(R.id.rv_conf_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ConfListAdapter();
        // A tap joins the tapped row's conference with that row's own id and access code.
        mAdapter.setOnItemClickListener(new ConfListAdapter.onClickListener() {
            @Override
            public void onItemClick(int position, ConfListBean.ContentBean confBean) {
                joinConf(confBean.getId(), confBean.getAccessCode());
            }
        });
        recyclerView.setAdapter(mAdapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout = findViewById(R.id.conf_list_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Log.e(TAG, "onRefresh");
                queryConfInfo();
            }
        });

        // The first load runs once the views exist, without waiting for a pull.
        queryConfInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_conf_list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed creation leaves the list as it is.
        if (requestCode == REQUEST_CREATE_CONF && resultCode == RESULT_OK) {
            Toast.makeText(this, getString(R.string.create_conf_success), Toast.LENGTH_SHORT).show();
            queryConfInfo();
        }
    }

    /**
     * Sends a page size of 100 and the sort "createTime,desc", newest first, filtered by the
     * member's uuid. The same token object supplies both the access token and the uuid.
     */
    private void queryConfInfo() {
        String token = Globals.getAccessToken().getAccess_token();

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("size", "100");
        params.put("sort", "createTime,desc");
        params.put("memberId", Globals.getAccessToken().getUuid());
        CHDZService.getInstance().queryConfList(params, new CHDZService.onGetConfListCallback() {
            @Override
            public void onSuccess(ConfListBean responses) {
                // Closes a join dialog if one is still showing. In both outcomes the refresh
                // header is finished too, including for loads that no pull started.
                cancelDialog();

                mAdapter.setList(responses.getContent());
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.finishRefresh(true);
                // The empty layout is hidden on every success, even when the content list is
                // empty, and only a failed query shows it.
                mEmptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                cancelDialog();

                // On failure the adapter keeps whatever list it last had.
                mEmptyLayout.setVisibility(View.VISIBLE);
                mRefreshLayout.finishRefresh(true);
            }
        });
    }
}
