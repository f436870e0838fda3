/*
 * Wraps another BaseAdapter and appends one footer row that either drives paging or shows the end
 * of the list. Binding the loading footer calls requestData, which passes page numbers to the
 * OnLoadListener. The ILoadCallback handlers then update the flags and the page and call
 * notifyDataSetChanged. Paging state lives here, while the items live in the wrapped adapter's
 * dataSet. onSuccess compares that list's size with mTotalCount, so the loader should fill the
 * data and call setPageBean before it calls onSuccess.
 */
package com.evlerex.zhzz.event.adapter;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlerex.zhzz.R;

public class LoadMoreAdapterWrapper extends BaseAdapter<String> {

    private static final String TAG = "LoadMoreAdapterWrapper";
    private int mCurrentPage;
    private int mTotalPages;
    private int mTotalCount;
    /**
     * Selects which footer layout getItemViewType returns.
     */
    private boolean hasMoreData = true;
    private boolean loadFailed = false;
    /**
     * Set while a request is in flight so that repeated footer binds start no overlapping request.
     */
    private boolean loading = false;
    private BaseAdapter mAdapter; //被装饰的 adapter
    private OnLoadListener mOnLoad; //外部传入的加载接口

    public LoadMoreAdapterWrapper(BaseAdapter adapter, OnLoadListener onLoad) {
        mAdapter = adapter;
        this.mOnLoad = onLoad;
        // Until setPageBean is called, requests start at page 0 of 1.
        mCurrentPage = 0;
        mTotalPages = 1;
    }

    /**
     * Stores the values only and triggers no rebind.
     */
    public void setPageBean(int currentPage, int totalPages, int totalCount) {
        this.mTotalPages = totalPages;
        this.mCurrentPage = currentPage;
        this.mTotalCount = totalCount;
    }

    public void refresh() {
        // new Handler() uses the calling thread's Looper, so refresh must run on a Looper thread;
        // resetting paging and the first-page request happen 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clear();
                // clear() has just reset loading, so this request goes ahead even if an earlier
                // one had not yet called back.
                requestData(0, 1);
            }
        }, 500);
    }

    public void clear() {
        loadFailed = false;
        loading = false;
        hasMoreData = true;
        mTotalCount = 0;
        mCurrentPage = 0;
        mTotalPages = 1;
        // Empties the wrapped data without notifying; the notify comes from the next load
        // callback.
        mAdapter.dataSet.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View types are layout resource ids, so the wrapped adapter's view types must differ from
        // these two ids or its rows will be built as footers.
        if (viewType == R.layout.list_item_no_more) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            viewHolder = new NoMoreItemVH(view);
        } else if (viewType == R.layout.list_item_loading) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            viewHolder = new LoadingItemVH(view);
        } else {
            viewHolder = mAdapter.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingItemVH) {
            if (loadFailed) {
                LoadingItemVH itemVH = (LoadingItemVH) holder;
                itemVH.llLoading.setVisibility(View.GONE);
                itemVH.llLoadError.setVisibility(View.VISIBLE);
                // Retry asks for the same page again, since mCurrentPage only advances on success,
                // and hides the error view until the callback rebinds the footer.
                itemVH.llLoadError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestData(mCurrentPage, mTotalPages);
                        view.setVisibility(View.GONE);
                    }
                });
            } else {
                LoadingItemVH itemVH = (LoadingItemVH) holder;
                itemVH.llLoadError.setVisibility(View.GONE);
                itemVH.llLoading.setVisibility(View.VISIBLE);
                // onSuccess calls notifyDataSetChanged, which rebinds a visible footer and
                // requests again; loading continues until the footer scrolls away or hasMoreData
                // turns false. A rebind while the page is still loading requests nothing.
                requestData(mCurrentPage, mTotalPages);
            }
        } else if (holder instanceof NoMoreItemVH) {
            Log.e(TAG, "No More Item.");
        } else {
            // Item positions match the wrapped adapter's positions because the footer always comes
            // last.
            mAdapter.onBindViewHolder(holder, position);
        }
    }

    /**
     * 有更多数据时回调数据请求
     */
    private void requestData(int currentPage, int totalPages) {
        // With no listener nothing is requested; a call made while loading is dropped, not queued.
        if (mOnLoad != null && !loading) {
            loading = true;
            mOnLoad.onLoad(currentPage, totalPages, new ILoadCallback() {

                @Override
                public void onSuccess() {
                    loading = false;
                    loadFailed = false;
                    Log.e(TAG, "dataSet: " + mAdapter.dataSet.size() + ", TotalElements: " + mTotalCount);
                    // With mTotalCount 25, a size of 20 keeps paging and moves to the next page,
                    // while a size of 25 ends it. Only exact equality stops, so a size above 25
                    // keeps paging too.
                    if (mAdapter.dataSet.size() == mTotalCount) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                        mCurrentPage += 1;
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    loading = false;
                    loadFailed = true;
                    notifyDataSetChanged();
                }

                @Override
                public void onLoadComplete() {
                    loading = false;
                    // Ends paging whatever the counts are, and leaves the page unchanged.
                    hasMoreData = false;
                    notifyDataSetChanged();
                }

            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With an empty wrapped adapter, position 0 is the
        // footer, so the first bind starts loading.
        if (position == getItemCount() - 1) {
            // load more
            if (hasMoreData) {
                return R.layout.list_item_loading;
            } else {
                return R.layout.list_item_no_more;
            }
        }
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + 1;
    }


    static class NoMoreItemVH extends RecyclerView.ViewHolder {
        NoMoreItemVH(View itemView) {
            super(itemView);
        }
    }

    static class LoadingItemVH extends RecyclerView.ViewHolder {
        LinearLayout llLoadError;
        LinearLayout llLoading;

        LoadingItemVH(View itemView) {
            super(itemView);
            llLoadError = itemView.findViewById(R.id.ll_load_err);
            llLoading = itemView.findViewById(R.id.ll_loading);
        }
    }

    //请求后的回调，调整页码变量
    public interface ILoadCallback {
        void onSuccess();

        void onFailure();

        void onLoadComplete();
    }

    //请求：由外部实现这个方法
    public interface OnLoadListener {
        /**
         * The implementation must call one of the callback methods at some point, since only those
         * calls or clear() reset loading. Without one, no further request is ever made.
         */
        void onLoad(int current, int totalPages, ILoadCallback callback);
    }
}
