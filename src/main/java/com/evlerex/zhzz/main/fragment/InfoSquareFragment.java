/*
 * Shows a news page with a banner of hot topics above a vertical list of ordinary news, and each
 * item opens a detail page in H5Activity. The data comes either from a NewsListBean kept in the
 * fragment's arguments or from CHDZService. A successful fetch is written back into the arguments
 * by cacheData and then rendered by updateUI. Pull-to-refresh always goes to the network.
 * initialView must run before any data load, because updateUI uses the adapter and banner that it
 * creates.
 */
package com.evlerex.zhzz.main.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.evlerex.CHDZService;
import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.NewsListBean;
import com.evlerex.rxjava.bean.NewsListBean.ContentBean;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.h5.H5Activity;
import com.evlerex.zhzz.h5.H5Urls;
import com.evlerex.zhzz.main.adapter.NewsListAdapter;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.widget.BannerLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName InfoSquareFragment
 * @Description 新闻资讯页
 */

public class InfoSquareFragment extends Fragment {
    /**
     * Argument keys: one for the identify value passed to newInstance, one for the cached
     * serialized NewsListBean.
     */
    private static final String EXTRA_IDENTIFY = "identify";
    private static final String EXTRA_CONTENT = "content";
    private static final String TAG = InfoSquareFragment.class.getSimpleName();
    private Context mContext;
    private BannerLayout mBanner;
    private NewsListAdapter mAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * Hot-topic beans in banner order. A banner click at position n opens mHotNewsList.get(n), so
     * this list must stay in step with the titles and urls handed to the banner.
     */
    private List<ContentBean> mHotNewsList = new ArrayList<>();

    /**
     * Only the identify value is stored at creation; the content key is filled in later by
     * cacheData.
     */
    public static InfoSquareFragment newInstance(int identify) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_IDENTIFY, identify);
        InfoSquareFragment fragment = new InfoSquareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_info_square, container, false);
        // Runs before loadNewsData so that mAdapter and mBanner exist when cached data is drawn
        // synchronously.
        initialView(view);

        mRefreshLayout = view.findViewById(R.id.news_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                Log.e(TAG, "onRefresh");
                // Ignores the cached arguments and always fetches; finishRefresh is called from
                // requestData's callback.
                requestData();
            }
        });
        loadNewsData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 加载新闻资讯数据
     */
    private void loadNewsData() {
        // Prefers data cached by an earlier fetch, so a recreated view redraws without a network
        // call. A missing bundle and a missing content entry both fall back to requestData.
        Bundle bundle = getArguments();
        if (bundle != null) {
            NewsListBean newsList = (NewsListBean) bundle.getSerializable(EXTRA_CONTENT);
            if (newsList == null) {
                requestData();
            } else {
                Log.e(TAG, "Load data from cache.");
                updateUI(newsList);
            }
        } else {
            requestData();
        }
    }

    /**
     * 根据获取到的数据更新UI上的显示
     *
     * @param newsList
     */
    private void updateUI(NewsListBean newsList) {
        // The token is read up front because every hot topic's icon URL embeds it.
        String access = Globals.getAccessToken().getAccess_token();
        List<ContentBean> list = newsList.getContent();
        int listSize = list.size();
        // An empty content list returns before anything is cleared, so the adapter and banner keep
        // what they showed before.
        if (listSize == 0) {
            return;
        }

        List<String> urls = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<ContentBean> newsList2Show = new ArrayList<>();
        // Cleared only after the empty check, then rebuilt in step with titles and urls.
        mHotNewsList.clear();
        for (int i = 0; i < listSize; i++) {
            ContentBean bean = list.get(i);

            // An empty icon still adds "" rather than being skipped, keeping urls aligned with
            // titles. With icon "abc" and token "t" this is BASE_FILE_SERVER_URL +
            // "fileserver/images/abc/show?access_token=t". %1s and %2s are minimum widths, so
            // non-empty values go in unchanged.
            String iconUrl = !TextUtils.isEmpty(bean.getIcon()) ? RetrofitHelper.BASE_FILE_SERVER_URL +
                    String.format("fileserver/images/%1s/show?access_token=%2s", bean.getIcon(), access) : "";
            // Hot topics go only to the banner and ordinary items only to the list, so no item
            // appears in both.
            if (bean.isHotTopic()) {
                mHotNewsList.add(bean);
                titles.add(bean.getTitle());
                urls.add(iconUrl);
            } else {
                newsList2Show.add(bean);//普通新闻
            }
        }

        //显示最新发布的资讯
        mAdapter.setNewsList(newsList2Show);
        mAdapter.notifyDataSetChanged();
        // urls and titles always grow together, so either is empty only when there are no hot
        // topics; the banner is then hidden.
        if (urls.size() == 0 || titles.size() == 0) {
            mBanner.setVisibility(View.GONE);
        } else {
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setViewUrls(mContext, urls, titles);
            mBanner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position follows the order in which titles were added, so it maps back to
                    // the matching bean.
                    ContentBean newsBean = mHotNewsList.get(position);
                    // The detail URL is the base detail address followed by the item's id; for
                    // example, id 42 gives INFO_SQUARE_DETAIL + "42".
                    String url = H5Urls.INFO_SQUARE_DETAIL + newsBean.getId();
                    Intent intent = new Intent();
                    intent.setClass(mContext, H5Activity.class);
                    intent.putExtra("extra_web_url", url);
                    intent.putExtra("extra_title_bar", getString(R.string.info_square_news_detail));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 请求资讯数据
     */
    private void requestData() {
        AccessToken token = Globals.getAccessToken();
        // The result is cached before it is drawn, so a later recreation of the view can reuse it.
        // Both outcomes end the refresh animation, and success is reported even when the bean is
        // null.
        CHDZService.getInstance().getNewsList(token.getAccess_token(), new CHDZService.onGetNewsCallback() {
            @Override
            public void onSuccess(NewsListBean bean) {
                if (bean != null) {
                    cacheData(bean);
                    updateUI(bean);
                } else {
                    Log.e(TAG, "request data is null");
                }
                mRefreshLayout.finishRefresh(true);
            }

            @Override
            public void onError(Throwable e) {
                // A failure leaves the current list and banner untouched and only stops the
                // refresh indicator as failed.
                mRefreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * 将资讯数据缓存到Fragment参数中
     */
    private void cacheData(NewsListBean data) {
        // Builds a fresh Bundle instead of adding to the old one and copies identify across; with
        // no previous arguments, identify becomes -1.
        Bundle bundle = getArguments();
        int identify = -1;
        if (bundle != null) {
            identify = bundle.getInt(EXTRA_IDENTIFY);
        }
        bundle = new Bundle();
        bundle.putInt(EXTRA_IDENTIFY, identify);
        bundle.putSerializable(EXTRA_CONTENT, data);
        // setArguments throws IllegalStateException once the fragment's state has been saved. The
        // exception is logged and the data stays uncached, though requestData still passes it to
        // updateUI.
        try {
            setArguments(bundle);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Fragment already active and state has been saved.");
        }
    }

    /**
     * 初始化View
     */
    private void initialView(View view) {
        TextView tvMore = view.findViewById(R.id.tv_more_news);

        // Opens the full news list page in H5Activity under its own title.
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, H5Activity.class);
                intent.putExtra("extra_title_bar", getString(R.string.info_square_more_news));
                intent.putExtra("extra_web_url", H5Urls.INFO_SQUARE);
                mContext.startActivity(intent);
            }
        });

        RecyclerView rvNews = view.findViewById(R.id.rv_news);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvNews.setLayoutManager(layoutManager);
        mAdapter = new NewsListAdapter(mContext);
        // List clicks open the same detail page as banner clicks, built from the clicked item's
        // id.
        mAdapter.setOnNewsClickListener(new NewsListAdapter.onNewsClickListener() {
            @Override
            public void onClick(ContentBean newsBean) {
                String url = H5Urls.INFO_SQUARE_DETAIL + newsBean.getId();
                Intent intent = new Intent();
                intent.setClass(mContext, H5Activity.class);
                intent.putExtra("extra_web_url", url);
                intent.putExtra("extra_title_bar", getString(R.string.info_square_news_detail));
                startActivity(intent);
            }
        });
        rvNews.setAdapter(mAdapter);

        mBanner = view.findViewById(R.id.banner_layout);
        mBanner.setFocusable(true);
        mBanner.setFocusableInTouchMode(true);
        mBanner.requestFocus();
    }
}
