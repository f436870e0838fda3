/*
 * Shows the current user's own reports as a paged list. A RecyclerView holds EventListAdapter
 * wrapped by LoadMoreAdapterWrapper, and the wrapper calls onLoad with the page to fetch. Each
 * load queries the service for events with type "0" reported by the token's uuid. It passes the
 * response's page figures back to the wrapper and appends the rows to the inner adapter. Tapping a
 * row only shows a toast.
 */
package com.evlerex.zhzz.report;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.EventListBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.event.adapter.BaseAdapter;
import com.evlerex.zhzz.event.adapter.EventListAdapter;
import com.evlerex.zhzz.event.adapter.LoadMoreAdapterWrapper;
import com.evlerex.zhzz.utils.Globals;

import java.util.HashMap;

public class HistoryReportActivity extends BaseActivity implements View.OnClickListener, LoadMoreAdapterWrapper.OnLoadListener, BaseAdapter.onClickListener {

    private static final String TAG = "HistoryReportActivity";
    private EventListAdapter mAdapter;
    private LoadMoreAdapterWrapper mLoadMoreAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_history_report;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onLoad(int currentPage, int maxPage, final LoadMoreAdapterWrapper.ILoadCallback callback) {
        Log.e(TAG, "load page: " + currentPage + ", page size: " + maxPage);
        if (currentPage >= maxPage) {
            callback.onLoadComplete();
            return;
        }
        AccessToken token = Globals.getAccessToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", token.getAccess_token());
        params.put("page", String.valueOf(currentPage));
        params.put("eventType", "0");
        params.put("reporterId", token.getUuid());

        CHDZService.getInstance().queryEventList(params, new CHDZService.onGetEventListCallback() {
            @Override
            public void onSuccess(EventListBean event) {
                if (event.getContent() == null) {
                    callback.onLoadComplete();
                } else {
                    // The page figures are handed to the wrapper before rows are appended.
                    mLoadMoreAdapter.setPageBean(event.getPage().getNumber(),
                            event.getPage().getTotalPages(), event.getPage().getTotalElements());
                    mAdapter.appendData(event.getContent());
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFailure();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        Toast.makeText(this, "详情界面开发中", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void initView() {
        // The inner adapter gets this activity as its click listener before it is wrapped. The
        // RecyclerView is given the wrapper, while mAdapter is kept so onLoad can append rows.
        findViewById(R.id.iv_back).setOnClickListener(this);

        mAdapter = new EventListAdapter(this);
        mAdapter.setOnClickListener(this);
        mLoadMoreAdapter = new LoadMoreAdapterWrapper(mAdapter, this);

        RecyclerView recyclerView = findViewById(R.id.rv_history_event);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mLoadMoreAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_ok:
                finish();
                break;
        }
    }
}
