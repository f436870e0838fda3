package com.evlerex.zhzz.widget;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

public class CacheGlideUrl extends GlideUrl {

    private static final String TAG = "CacheGlideUrl";

    private String mUrl;

    public CacheGlideUrl(String url) {
        super(url);
        mUrl = url;
    }

    /**
     * For URLs carrying an access token, the query string is dropped from the cache key
     * so the same image stays cached when the token changes.
     */
    @Override
    public String getCacheKey() {
        // A URL starting with "?" yields an empty key, so it falls back.
        if (checkQnUrl() && !TextUtils.isEmpty(getQNCacheKey())) {
            return getQNCacheKey();
        } else {
            return super.getCacheKey();
        }
    }

    private String getQNCacheKey() {
        int index = mUrl.indexOf("?");
        if (index != -1) {
            return mUrl.substring(0, index);
        } else {
            return null;
        }
    }

    private boolean checkQnUrl(){
        // Matches only when access_token is the first query parameter; "&access_token" keeps the
        // full URL as the key.
        return !TextUtils.isEmpty(mUrl) && mUrl.contains("?access_token");
    }

}
