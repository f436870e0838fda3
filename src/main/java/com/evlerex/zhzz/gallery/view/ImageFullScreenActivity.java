/*
 * Reads its images from the static GalleryGlobal fields rather than from the Intent, so callers
 * set urls and index before starting it. A ViewPager creates one ImageView per page on demand and
 * loads it with Glide through CacheGlideUrl. The page listener keeps the "n/total" label in step
 * with the current page.
 */
package com.evlerex.zhzz.gallery.view;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlerex.zhzz.R;
import com.evlerex.zhzz.application.BaseActivity;
import com.evlerex.zhzz.gallery.bean.GalleryBean;
import com.evlerex.zhzz.gallery.utils.GalleryGlobal;
import com.evlerex.zhzz.widget.CacheGlideUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image browser over {@link GalleryGlobal#urls}, opened at {@link GalleryGlobal#index};
 * a tap on an image closes it.
 */
public class ImageFullScreenActivity extends BaseActivity {
    private TextView mTvIndex;
    private List<String> mUrls;

    /**
     * The images shown are those in GalleryGlobal at the time initView runs.
     */
    public static void actionStart(Activity activity, GalleryBean galleryBean) {
        activity.startActivity(new Intent(activity, ImageFullScreenActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_full_screen;
    }

    @Override
    protected void initView() {
        // A null list becomes an empty one, so the pager has no pages and the label stays blank.
        mUrls = GalleryGlobal.urls != null ? GalleryGlobal.urls : new ArrayList<String>();
        mTvIndex = findViewById(R.id.tv_image_index);
        ViewPager viewPager = findViewById(R.id.vp_image);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView itself, so identity is the match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view is attached before Glide starts loading into it.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(ImageFullScreenActivity.this).load(new CacheGlideUrl(mUrls.get(position))).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Detaches pages the pager no longer keeps.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The start index is clamped into range. Example: index 5 with 3 URLs starts at 2, and -1
        // starts at 0. With no URLs, min gives -1 and max raises it to 0.
        int start = Math.max(0, Math.min(GalleryGlobal.index, mUrls.size() - 1));
        viewPager.setCurrentItem(start, false);
        showIndex(start);
    }

    private void showIndex(int position) {
        // Positions are zero-based, so the first of 3 images shows as "1/3".
        mTvIndex.setText(mUrls.isEmpty() ? "" : (position + 1) + "/" + mUrls.size());
    }
}
