/*
 * Lists system messages for the logged-in user in a paged RecyclerView, with a keyword search bar
 * and a read-state filter. SystemInfoAdapter holds the rows and is wrapped by
 * LoadMoreAdapterWrapper, which calls back into onLoad for each page. onLoad builds the query from
 * the current search text and filter, asks CHDZService, and appends the results. Changing the
 * filter, confirming a search or pressing the search button resets the list through requestData.
 * Tapping a row opens its URL in H5Activity and, if the message is unread, marks it read locally
 * and on the server.
 */
package com.evlerex.zhzz.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.SystemInfoBean;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.event.adapter.BaseAdapter;
import com.evlerex.zhzz.event.adapter.LoadMoreAdapterWrapper;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.setting.adapter.SystemInfoAdapter;
import com.evlerex.zhzz.utils.Globals;
import com.mancj.materialsearchbar.MaterialSearchBar;

import java.util.HashMap;
import java.util.List;

/**
 * 系统消息列表
 */
public class SystemInfoActivity extends BaseActivity implements View.OnClickListener, LoadMoreAdapterWrapper.OnLoadListener, MaterialSearchBar.OnSearchActionListener{
    private static final String TAG = "SystemInfoActivity";
    /**
     * mMsgState is both the checked index in the message_state list and the value sent as
     * messageState. Index 2 means all messages and adds no filter.
     */
    private static final int FILTER_SELECT_ALL = 2;//筛选条件：所有消息
    private int mMsgState = FILTER_SELECT_ALL;
    private SystemInfoAdapter mAdapter;
    private LoadMoreAdapterWrapper mLoadMoreAdapter;
    private RecyclerView mRvEventList;
    private TextView mTvSelectState;
    private MaterialSearchBar mSearchView;//搜索框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mTvSelectState = findViewById(R.id.tv_select_state);
        mTvSelectState.setOnClickListener(this);
        mSearchView = findViewById(R.id.sv_system_info);
        mSearchView.setOnSearchActionListener(this);//监听搜索
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.fl_start_search).setOnClickListener(this);
        findViewById(R.id.tv_disable_search).setOnClickListener(this);
        mAdapter = new SystemInfoAdapter(this);
        mLoadMoreAdapter = new LoadMoreAdapterWrapper(mAdapter, this);
        mRvEventList = findViewById(R.id.rv_system_info);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRvEventList.setLayoutManager(layoutManager);
        mRvEventList.setAdapter(mLoadMoreAdapter);
        mAdapter.setOnClickListener(new BaseAdapter.onClickListener() {
            @Override
            public void onItemClick(int position) {
                SystemInfoBean.ContentBean message = mAdapter.getDataSet().get(position);
                String url = message.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // A single leading slash is dropped before the relative path is appended to
                    // H5Urls.BASE_URL, so "/notice/7" becomes BASE_URL followed by "notice/7".
                    if (url.startsWith("/")){
                        url = url.substring(1);
                    }
                    url = H5Urls.BASE_URL + url;
                    Intent intent = new Intent(SystemInfoActivity.this, H5Activity.class);
                    intent.putExtra("extra_web_url", url);
                    intent.putExtra("extra_title_bar", getString(R.string.system_info_detail));
                    startActivity(intent);
                    String messageState = message.getMessageState();
                    // The row is marked read before the server call, so the list redraws at once.
                    // The server request itself is sent without a callback.
                    if (messageState.equals("0")){//当消息为未读消息时
                        message.setMessageState("1");//设置为已读
                        mLoadMoreAdapter.notifyDataSetChanged();
                        updateMsgState(message);
                    }
                } else {
                    Toast.makeText(SystemInfoActivity.this, "empty url", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the message id and its new state together with the current access token.
     */
    private void updateMsgState(SystemInfoBean.ContentBean message) {
        String access_token = Globals.getAccessToken().getAccess_token();
        CHDZService.getInstance().updateMsgState(access_token, message.getId(), message.getMessageState());
    }

    //请求系统信息列表：按当前筛选条件从第一页重新加载（由onLoad请求）
    private void requestData() {
        // The dialog opened here is closed in the query callbacks inside onLoad.
        showDialog(getString(R.string.video_buffering));
        // Clearing the wrapper and setting it on the RecyclerView again makes the list start over.
        // The pages are then fetched through onLoad.
        mLoadMoreAdapter.clear();
        mRvEventList.setAdapter(mLoadMoreAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_state:
                showStateDialog("消息状态", getResources().getStringArray(R.array.message_state));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_start_search://开始搜索
                // The inner adapter's rows are emptied here, in addition to the wrapper reset that
                // requestData performs.
                mAdapter.getDataSet().clear();
                requestData();
                break;
            case R.id.tv_disable_search://关闭搜索
                if (mSearchView.isSearchEnabled()) {
                    mSearchView.disableSearch();
                }
                break;
        }
    }

    private void showStateDialog(String title, final String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // The list opens with the current filter checked. Tapping an item changes mMsgState at
        // once, and OK then shows the chosen label and reloads.
        builder.setSingleChoiceItems(items, mMsgState, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMsgState = which;
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTvSelectState.setText(items[mMsgState]);
                requestData();
            }
        });
        builder.show();
    }

    @Override
    public void onLoad(int pageNo, int totalPage, final LoadMoreAdapterWrapper.ILoadCallback callback) {
        //只有当前页小于总页数时才继续加载
        if (pageNo >= totalPage) {
            // Reaching or passing the last page, e.g. pageNo 3 with totalPage 3, ends loading
            // without sending a request.
            callback.onLoadComplete();
            return;
        }

        AccessToken accessToken = Globals.getAccessToken();
        // The query sorts newest first and is limited to the current user through receiveObjectId.
        // Keyword and messageState are added only when they are set.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken.getAccess_token());
        params.put("sort", "createTime,DESC");
        String text = mSearchView.getText();
        if (!TextUtils.isEmpty(text)) {
            params.put("keyword", text);
        }
        if (mMsgState != FILTER_SELECT_ALL){//查询全部消息时不需要添加此条件，其他情况添加该条件
            params.put("messageState", String.valueOf(mMsgState));
        }
        params.put("page", String.valueOf(pageNo));//请求下一页数据
        params.put("receiveObjectId", accessToken.getUuid());
        CHDZService.getInstance().querySystemInfo(params, new CHDZService.onRequestCallback<SystemInfoBean>() {
            @Override
            public void onSuccess(SystemInfoBean bean) {
                cancelDialog();
                List<SystemInfoBean.ContentBean> content = bean.getContent();
                // A response without content ends loading without touching the paging figures or
                // the rows.
                if (content == null) {
                    callback.onLoadComplete();
                    return;
                }
                // The wrapper receives the server's page number, page count and element count
                // before the new rows are appended.
                mLoadMoreAdapter.setPageBean(bean.getPage().getNumber(), bean.getPage().getTotalPages(), bean.getPage().getTotalElements());
                mAdapter.appendData(content);
                callback.onSuccess();
            }

            @Override
            public void onError(Throwable e) {
                cancelDialog();
                callback.onFailure();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_info;
    }

    //监听点击搜索框后的确定按钮
    @Override
    public void onSearchConfirmed(CharSequence text) {
        requestData();//开始搜索
    }

    @Override
    public void onSearchStateChanged(boolean enabled) {
    }

    @Override
    public void onButtonClicked(int buttonCode) {

    }
}
