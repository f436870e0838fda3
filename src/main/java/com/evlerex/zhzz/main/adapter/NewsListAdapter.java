/*
 * Shows a list of news items, each with a title, a publish time and a thumbnail, and reports taps
 * to a listener. Thumbnails are loaded from the file server through Glide, with the access token
 * in the URL. A default picture is shown while loading, on error and when an item has no icon. The
 * list is held by reference and read directly when binding.
 */
package com.evlerex.zhzz.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlerex.rxjava.bean.NewsListBean;
import com.evlerex.rxjava.model.RetrofitHelper;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.utils.Globals;
import com.evlerex.zhzz.widget.CacheGlideUrl;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

    private Context mContext;
    private List<NewsListBean.ContentBean> mList;
    private RequestOptions mRequestOptions;

    private onNewsClickListener mListener;
    /**
     * The token is read once, when the adapter is created, so every URL this adapter builds
     * carries that same value.
     */
    private String mToken = Globals.getAccessToken().getAccess_token();

    public NewsListAdapter(Context context) {
        mContext = context;
        mList = new ArrayList<>();
        // One set of options serves every thumbnail: center-crop to fill, with the default news
        // picture while loading, on error and for a null model.
        mRequestOptions = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.img_default_news)
                .error(R.mipmap.img_default_news)
                .fallback(R.mipmap.img_default_news);
    }

    public void setOnNewsClickListener(onNewsClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only swaps the reference; no change notification is sent from here.
     */
    public void setNewsList(List<NewsListBean.ContentBean> list) {
        mList = list;
    }

    public List<NewsListBean.ContentBean> getNewsList() {
        return mList;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final NewsListBean.ContentBean newsInfo = mList.get(position);
        holder.newsTitle.setText(newsInfo.getTitle());

        if (!TextUtils.isEmpty(newsInfo.getIcon())) {
            // The icon id and the token are placed into the file server path, and the result is
            // loaded through CacheGlideUrl.
            String url = RetrofitHelper.BASE_FILE_SERVER_URL + String.format("fileserver/images/%1s/show?access_token=%2s",
                    newsInfo.getIcon(), mToken);
            Glide.with(mContext).load(new CacheGlideUrl(url)).apply(mRequestOptions).into(holder.newsIcon);
        } else {
            // With no icon id, no request is made and the default picture is set directly, which
            // also replaces an image left behind in a recycled holder.
            holder.newsIcon.setImageDrawable(mContext.getDrawable(R.mipmap.img_default_news));
        }

        holder.newsTime.setText(newsInfo.getPublishTime());
        holder.newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when no listener is set.
                if (null != mListener)
                    mListener.onClick(newsInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row views; ll_news_layout is the view that receives taps.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView newsIcon;
        final TextView newsTitle, newsTime;
        final FrameLayout newsLayout;

        ViewHolder(View view) {
            super(view);
            newsIcon = view.findViewById(R.id.iv_news_image);
            newsTitle = view.findViewById(R.id.tv_news_title);
            newsTime = view.findViewById(R.id.tv_news_time);
            newsLayout = view.findViewById(R.id.ll_news_layout);
        }
    }

    public interface onNewsClickListener {
        void onClick(NewsListBean.ContentBean info);
    }
}
