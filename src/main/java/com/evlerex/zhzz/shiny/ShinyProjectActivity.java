/*
 * Lets the user find a camera resource and return it to the calling activity. An area is picked
 * through AddressPickerActivity and a keyword is typed. startSearch then resets the load-more
 * wrapper and attaches it to the list, and the wrapper pulls pages through onLoad, which queries
 * the remote service and appends the results. Tapping an item returns its bean with RESULT_OK and
 * finishes. The keyword, area code and area name are saved in ACache under "bright_search" on
 * destroy and restored in initView, but restoring them does not start a search.
 */
package com.evlerex.zhzz.shiny;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.CameraResInfo;
import com.evlerex.rxjava.callback.HttpRequestCallback;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.bright.bean.QueryParam;
import com.evlerex.zhzz.event.adapter.LoadMoreAdapterWrapper;
import com.evlerex.zhzz.report.AddressPickerActivity;
import com.evlerex.zhzz.shiny.adapter.CameraListAdapter;
import com.evlerex.zhzz.utils.ACache;
import com.evlerex.zhzz.utils.Globals;
import com.mancj.materialsearchbar.MaterialSearchBar;

import java.util.HashMap;

public class ShinyProjectActivity extends BaseActivity implements MaterialSearchBar.OnSearchActionListener
        , LoadMoreAdapterWrapper.OnLoadListener
        , CameraListAdapter.onItemClickListener
        , View.OnClickListener {
    private static final String TAG = ShinyProjectActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult to recognise the address picker's reply.
     */
    private static final int REQUEST_ADDRESS_INFO = 0x102;
    private TextView mTvArea;
    private MaterialSearchBar mSvCamera;
    private RecyclerView mRvCamera;
    private CameraListAdapter mAdapter;
    private LoadMoreAdapterWrapper mLoadMoreAdapter;
    /**
     * Reused between restore and save, so fields not written in onDestroy survive from the cached
     * copy.
     */
    private QueryParam mQueryParam;
    /**
     * Stays null until restored from cache or picked; startSearch refuses to run without it.
     */
    private String mAreaCode;
    /**
     * Updated only when a search starts, so text typed but never searched is neither queried nor
     * saved.
     */
    private String mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        this.findViewById(R.id.tv_search).setOnClickListener(this);
        mTvArea = this.findViewById(R.id.tv_choose);
        mTvArea.setOnClickListener(this);
        mSvCamera = this.findViewById(R.id.sv_camera_source);
        mSvCamera.setOnSearchActionListener(this);
        mAdapter = new CameraListAdapter();
        mAdapter.setOnClickListener(this);
        mLoadMoreAdapter = new LoadMoreAdapterWrapper(mAdapter, this);
        mRvCamera = this.findViewById(R.id.rv_camera_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvCamera.setLayoutManager(manager);
        //显示cache中的之前的搜索参数
        mQueryParam = (QueryParam) ACache.get(this).getAsObject("bright_search");
        if(mQueryParam != null) {
            mKeyword = mQueryParam.keyWord;
            if(!TextUtils.isEmpty(mKeyword)) {
                mSvCamera.setPlaceHolder(mQueryParam.keyWord);
            }
            mSvCamera.setText(mQueryParam.keyWord);
            mAreaCode = mQueryParam.areaId;
            mTvArea.setText(mQueryParam.areaName);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shiny_project;
    }

    @Override
    public void onSearchStateChanged(boolean enabled) {

    }

    @Override
    public void onSearchConfirmed(CharSequence text) {
        startSearch();
    }

    @Override
    public void onButtonClicked(int buttonCode) {

    }

    @Override
    public void onLoad(final int page, int pageSize, final LoadMoreAdapterWrapper.ILoadCallback callback) {
        Log.e(TAG, "load page: " + page + ", page size: " + pageSize);
        // Requests are sent only while page is below the pageSize argument. For example, with
        // pageSize 10, page 9 is fetched, while page 10 reports completion without a request.
        if(page < pageSize) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", Globals.getAccessToken().getAccess_token());
            if(!TextUtils.isEmpty(mKeyword)) {
                params.put("keyword", mKeyword);
            }
            if(!TextUtils.isEmpty(mAreaCode)) {
                params.put("areaId", mAreaCode);
            }
            // The keyword and areaId are added only when non-empty, so an empty keyword searches
            // the whole area.
            params.put("page", String.valueOf(page));
            CHDZService.getInstance().queryRemoteResource(params, new HttpRequestCallback<CameraResInfo>() {
                @Override
                public void onSuccess(CameraResInfo cameraResInfo) {
                    // Closes the "searching" dialog opened by startSearch; it also runs after
                    // later pages, where no dialog may be showing.
                    cancelDialog();
                    // A null content list ends loading without updating the wrapper's page
                    // counters.
                    if(cameraResInfo.getContent() == null) {
                        callback.onLoadComplete();
                        return;
                    }
                    // Page counters are handed over before the items are appended and before
                    // onSuccess is signalled.
                    mLoadMoreAdapter.setPageBean(cameraResInfo.getPage().getNumber(), cameraResInfo.getPage().getTotalPages(), cameraResInfo.getPage().getTotalElements());
                    mAdapter.appendData(cameraResInfo.getContent());
                    callback.onSuccess();
                }

                @Override
                public void onError(Throwable e) {
                    cancelDialog();
                    Log.e(TAG, "onLoad failed: " + e);
                    // The failure goes only to the log and the wrapper; the user sees no message
                    // here.
                    callback.onFailure();
                }
            });
        } else {
            callback.onLoadComplete();
        }
    }

    @Override
    public void onItemClick(int position, CameraResInfo.ContentBean bean) {

        Intent intent = new Intent();
        // The bean travels as an Intent extra, so it must be Serializable or Parcelable for
        // putExtra to accept it.
        intent.putExtra("extra_camera_res_info", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty picker result leaves the previous area in place, and a new area
        // does not re-run the search.
        if(requestCode == REQUEST_ADDRESS_INFO && resultCode == RESULT_OK) {
            if(data != null) {
                String areaName = data.getStringExtra("extra_address_name");
                mAreaCode = data.getStringExtra("extra_address_code");
                mTvArea.setText(areaName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including configuration changes, and saves the last searched
        // keyword rather than the bar's current text.
        if(mQueryParam == null) {
            mQueryParam = new QueryParam();
        }
        mQueryParam.keyWord = mKeyword;
        mQueryParam.areaId = mAreaCode;
        // The name is read back from the label, so the restored label matches what was shown even
        // if no area was ever picked.
        mQueryParam.areaName = mTvArea.getText().toString();
        ACache.get(this).put("bright_search", mQueryParam);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                startSearch();
                break;
            case R.id.tv_choose:
                Intent intent = new Intent(this, AddressPickerActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS_INFO);
                break;
        }
    }

    private void startSearch() {
        // The area is mandatory; without it, a toast is shown and the keyword is left unchanged.
        if(TextUtils.isEmpty(mAreaCode)) {
            Toast.makeText(this, getString(R.string.please_select_area), Toast.LENGTH_SHORT).show();
            return;
        }

        mKeyword = mSvCamera.getText();
        // The placeholder mirrors the searched keyword, as initView does when restoring it.
        mSvCamera.setPlaceHolder(mKeyword);
        showDialog(getString(R.string.dialog_searching));
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null) {
            inputManager.hideSoftInputFromWindow(mSvCamera.getWindowToken(), 0);
        }

        mSvCamera.clearFocus();
        // Old results are cleared before the wrapper is attached again, so the list rebinds from
        // empty and new pages arrive through onLoad, the wrapper's load listener.
        mLoadMoreAdapter.clear();
        mRvCamera.setAdapter(mLoadMoreAdapter);
    }
}
