/*
 * Pages through images in a ViewPager and writes the current page's title and an "n/total" counter
 * into two text views. setViewUrls copies the url and title lists and installs a fresh
 * BannerAdapter that reads those same lists, so the lists only change together with a new adapter.
 * The page-change listener added in the constructor keeps the text in step as the user swipes. A
 * tap on a page passes that page's index to the listener set with setOnBannerItemClickListener.
 */
package com.evlerex.zhzz.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evlerex.zhzz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image pager that shows the title and number of the current page. Images are loaded with Glide;
 * an empty url shows the default news image.
 */
public class BannerLayout extends FrameLayout {

    private ViewPager mPager;
    private TextView mTitle;
    private TextView mIndicator;
    private final List<String> mUrls = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private OnBannerItemClickListener mListener;
    /**
     * The default news image serves as both placeholder and error image, so it shows while a page
     * loads and when the load fails.
     */
    private RequestOptions mRequestOptions = new RequestOptions()
            .placeholder(R.mipmap.img_default_news).error(R.mipmap.img_default_news);

    public BannerLayout(@NonNull Context context) {
        this(context, null);
    }

    public BannerLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_banner_layout, this, true);
        mPager = findViewById(R.id.banner_pager);
        mTitle = findViewById(R.id.banner_title);
        mIndicator = findViewById(R.id.banner_indicator);
        // Added once and kept across adapter swaps, because setViewUrls replaces only the adapter.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageInfo(position);
            }
        });
    }

    /**
     * Replaces the pages. urls and titles are matched by index; position i of a click is entry i.
     */
    public void setViewUrls(Context context, List<String> urls, List<String> titles) {
        mUrls.clear();
        // urls and titles must not be null, since addAll is called on them.
        mUrls.addAll(urls);
        mTitles.clear();
        mTitles.addAll(titles);
        // A new adapter makes the ViewPager drop its old pages and return to the first page, which
        // is why page 0's info is shown next.
        mPager.setAdapter(new BannerAdapter(context));
        showPageInfo(0);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    private void showPageInfo(int position) {
        // With an empty url list, position 0 is out of range and the text from the previous pages
        // is left unchanged.
        if (position >= mUrls.size()) {
            return;
        }
        // Titles may be fewer than urls. For example, with 3 urls and 2 titles, page 3 shows a
        // blank title and "3/3".
        mTitle.setText(position < mTitles.size() ? mTitles.get(position) : "");
        mIndicator.setText((position + 1) + "/" + mUrls.size());
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private class BannerAdapter extends PagerAdapter {

        private final Context mContext;

        BannerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page key is the ImageView itself, because instantiateItem returns the view it
            // added.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = mUrls.get(position);
            // A null or empty url skips Glide and sets the default image directly.
            if (TextUtils.isEmpty(url)) {
                image.setImageResource(R.mipmap.img_default_news);
            } else {
                Glide.with(mContext).load(new CacheGlideUrl(url)).apply(mRequestOptions).into(image);
            }
            // position is fixed when the page is built and indexes the lists as they were when the
            // adapter was set.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
            // The view is added to the container here, and destroyItem later removes this same
            // view.
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
